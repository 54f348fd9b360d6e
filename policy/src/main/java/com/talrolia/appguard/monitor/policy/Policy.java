/*
 * Base for policies. The constructor turns each public MapSignatures method into an Action keyed
 * by that method's own signature and holding the signatures it maps, then hands the policy to
 * Monitor. Configuration later decides whether the policy is enabled.
 */
package com.talrolia.appguard.monitor.policy;

import com.talrolia.appguard.monitor.Monitor;
import com.talrolia.appguard.monitor.action.Action;
import com.talrolia.appguard.monitor.action.ActionSet;
import com.talrolia.appguard.monitor.action.Signature;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Policy {
	protected final ActionSet actions = new ActionSet();
	protected PolicyConfig config = new PolicyConfig();

	protected boolean enabled = false;

	protected Policy() {
		for (Method m : this.getClass().getMethods()) {
			if (m.isAnnotationPresent(MapSignatures.class)) {
				Action action = new Action(Signature.fromMethod(m, getClass()));

				MapSignatures ms = m.getAnnotation(MapSignatures.class);
				String[] sigs = ms.value();
				for (String sig : sigs) {
					// Identifiers that fromIdentifier can't parse give null and are skipped.
					Signature signature = Signature.fromIdentifier(sig);
					if (signature != null) {
						action.addSignature(signature);
					}
				}
				actions.addAction(action);
			}
		}
		// This runs before the subclass field initializers, so subclass fields are still unset
		// when Monitor receives the policy.
		Monitor.instance.loadPolicy(this);
	}

	public void loadConfig(PolicyConfig config) {
		this.config = config;
		// The policy stays disabled unless the config sets disabled to false, since that key
		// defaults to true.
		enabled = !(Boolean) this.config.get("disabled", Boolean.class, true);
	}

	public String getIdentifier() {
		return this.getClass().getSimpleName();
	}

	public static String getIdentifier(Class policyClass) {
		String identifier = null;
		try {
			// Any failure, such as no public static instance field or a null or non-Policy value,
			// makes this method return null.
			Field instanceField = policyClass.getField("instance");
			Policy instance = (Policy) instanceField.get(null);
			identifier = instance.getIdentifier();
		} catch (Exception e) {
		}
		return identifier;
	}

	public ActionSet getActions() {
		return actions;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
