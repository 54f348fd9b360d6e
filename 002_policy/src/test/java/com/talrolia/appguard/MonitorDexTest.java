package com.talrolia.appguard;

import static org.junit.Assert.assertTrue;

import com.talrolia.appguard.monitor.Monitor;
import com.talrolia.appguard.monitor.MonitorInterface;
import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.policy.PolicyFactory;
import com.talrolia.appguard.monitor.util.TypeUtils;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MonitorDexTest {
	@Test
	public void monitorDexHoldsMonitorAndEveryPolicy() throws Exception {
		Set<String> types = new HashSet<String>();
		for (ClassDef c : DexFileFactory.loadDexFile(new File("target/monitor.dex"), Opcodes.getDefault()).getClasses()) {
			// the injector's dex rewriter needs class data, which an empty class lacks
			assertTrue(c.getType(), c.getMethods().iterator().hasNext());
			types.add(c.getType());
		}
		List<Class> expected = new ArrayList<Class>(Arrays.asList(MonitorInterface.class, Monitor.class, MonitorException.class));
		for (Object policy : PolicyFactory.getPolicies()) {
			expected.add(policy.getClass());
		}
		for (Class c : expected) {
			assertTrue(c.getName(), types.contains(TypeUtils.getTypeDescriptor(c)));
		}
	}
}
