/*
 * Reads and writes one key of the linked policy's PolicyConfig, which is held inside a shared
 * MonitorConfig. Every accessor goes through getPolicyConfig. That method resolves the policy
 * class to an identifier and creates an empty PolicyConfig for it when none exists, so values can
 * be stored before any are saved.
 */
package com.talrolia.appguard.mobile.component.preference;

import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.PolicyConfig;

public class ConfigPreference extends PolicyPreference {
    protected MonitorConfig config;

    public ConfigPreference(String title, int layoutId, MonitorConfig config, Class policy, String key) {
        super(title, layoutId, policy, key);
        this.config = config;
    }

    public Object getValue(Class type) {
        PolicyConfig pc = getPolicyConfig();
        return pc != null ? pc.get(key, type) : null;
    }

    public Object getValue(Class type, Object defaultValue) {
        PolicyConfig pc = getPolicyConfig();
        return pc != null ? pc.get(key, type, defaultValue) : defaultValue;
    }

    public void setValue(Object value) {
        PolicyConfig pc = getPolicyConfig();
        if (pc != null)
            pc.put(key, value);
    }

    // Returns the config of the linked policy, creating and registering it if missing.
    public PolicyConfig getPolicyConfig() {
        String identifier = Policy.getIdentifier(getPolicy());
        // A policy with no identifier yields null here, which the accessors above turn into a null
        // value, the given default, or a skipped write.
        if (identifier == null)
            return null;
        PolicyConfig pc = config.getPolicyConfig(identifier);
        if (pc == null) {
            pc = new PolicyConfig();
            config.putPolicyConfig(identifier, pc);
        }
        return pc;
    }
}
