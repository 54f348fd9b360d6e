package com.talrolia.appguard.monitor.policy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrolia.appguard.monitor.action.Action;
import com.talrolia.appguard.monitor.action.Signature;

import org.junit.Test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolicyFactoryTest {
	/**
	 * A hook passes the receiver of an instance call, then the call's arguments, to each handler
	 * mapped to it, as many as the handler takes.
	 */
	@Test
	public void everyHandlerTakesLeadingArgumentsOfItsCalls() {
		for (Object policy : PolicyFactory.getPolicies()) {
			for (Object a : ((Policy) policy).getActions().getActions()) {
				Action action = (Action) a;
				Class[] handlerParams = action.getHandler().getMethod().getParameterTypes();
				for (Object s : action.getSignatures()) {
					Method target = ((Signature) s).getMethod();
					if (target == null) {
						continue; // not in this SDK, so never hooked
					}
					List<Class> args = new ArrayList<Class>();
					if (!Modifier.isStatic(target.getModifiers())) {
						args.add(target.getDeclaringClass());
					}
					args.addAll(Arrays.asList(target.getParameterTypes()));
					boolean fits = handlerParams.length <= args.size();
					for (int i = 0; fits && i < handlerParams.length; i++) {
						fits = handlerParams[i].isAssignableFrom(args.get(i));
					}
					assertTrue(s + " -> " + action.getHandler(), fits);
				}
			}
		}
	}

	/** A signature whose parameter type is not there names no method, not one without parameters. */
	@Test
	public void aParameterTypeThatIsNotThereNamesNoMethod() {
		assertNull(Signature.fromDescriptor("Ljava/lang/Object;->toString(Lorg/example/Missing;)").getMethod());
		assertNull(Signature.fromDescriptor("Ljava/lang/Object;-><init>(Lorg/example/Missing;)").getConstructor());
	}
}
