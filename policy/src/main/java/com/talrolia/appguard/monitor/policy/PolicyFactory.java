/*
 * Holds the list of policy singletons, built on the first getPolicies call. Reading each class's
 * instance field initializes that class, and the Policy constructor hands each new policy to
 * Monitor. So the first call also registers with Monitor every policy not already initialized.
 * Every call returns the same list, in the order that registerPolicies adds them.
 */
package com.talrolia.appguard.monitor.policy;

import com.talrolia.appguard.monitor.policy.impl.ReflectionPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.BrowserPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.CalendarPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.ContactsPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.SettingsPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.SmsPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.CameraPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.ModifyAudioSettingsPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.RecordAudioPolicy;
import com.talrolia.appguard.monitor.policy.impl.internet.InternetPolicy;
import com.talrolia.appguard.monitor.policy.impl.location.LocationPolicy;
import com.talrolia.appguard.monitor.policy.impl.location.MockLocationPolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.CallPhonePolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.PhoneStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.SendSmsPolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeNetworkStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeWifiMulticastStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeWifiStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ClearAppCachePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.GetTasksPolicy;
import com.talrolia.appguard.monitor.policy.impl.system.WakeLockPolicy;

import java.util.ArrayList;
import java.util.List;

public class PolicyFactory {
	/**
	 * Raw list of Policy objects; null until the first getPolicies call.
	 */
	private static List policies = null;

	public static List getPolicies() {
		if(policies == null) {
			// Assigned before registerPolicies, because addPolicy appends to this field.
			policies = new ArrayList();
			registerPolicies();
		}
		return policies;
	}

	private static void registerPolicies() {
		addPolicy(InternetPolicy.instance);
		addPolicy(CameraPolicy.instance);
		addPolicy(RecordAudioPolicy.instance);
		addPolicy(ModifyAudioSettingsPolicy.instance);
		addPolicy(ContactsPolicy.instance);
		addPolicy(CalendarPolicy.instance);
		addPolicy(BrowserPolicy.instance);
		addPolicy(SettingsPolicy.instance);
		addPolicy(SmsPolicy.instance);
		addPolicy(LocationPolicy.instance);
		addPolicy(MockLocationPolicy.instance);
		addPolicy(CallPhonePolicy.instance);
		addPolicy(SendSmsPolicy.instance);
		addPolicy(PhoneStatePolicy.instance);
		addPolicy(ChangeNetworkStatePolicy.instance);
		addPolicy(ChangeWifiMulticastStatePolicy.instance);
		addPolicy(ChangeWifiStatePolicy.instance);
		addPolicy(ClearAppCachePolicy.instance);
		addPolicy(GetTasksPolicy.instance);
		addPolicy(WakeLockPolicy.instance);
		// ReflectionPolicy is in the list too, so the signatures of its own handlers are part of
		// the set it builds from this list.
		addPolicy(ReflectionPolicy.instance);
	}

	private static void addPolicy(Policy policy) {
		policies.add(policy);
	}
}
