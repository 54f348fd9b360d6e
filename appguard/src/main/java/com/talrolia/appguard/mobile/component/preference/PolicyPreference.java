package com.talrolia.appguard.mobile.component.preference;

/**
 * Preference linked to a policy
 */
public class PolicyPreference extends Preference {
    /**
     * This class picks the config entry via Policy.getIdentifier, and the key picks the value
     * inside it; changing either redirects later reads and writes.
     */
    protected Class policy;
    protected String key;

    public PolicyPreference(String title, int layoutId, Class policy, String key) {
        super(title, layoutId);
        this.policy = policy;
        this.key = key;
    }

    /**
     * Returns the linked policy
     *
     * @return policy
     */
    public Class getPolicy() {
        return policy;
    }

    /**
     * Sets the linked policy
     *
     * @param policy the policy
     */
    public void setPolicy(Class policy) {
        this.policy = policy;
    }

    /**
     * Returns the config key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the config key.
     *
     * @param key the key
     */
    public void setKey(String key) {
        this.key = key;
    }
}
