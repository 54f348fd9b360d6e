/*
 * Intercepts Method.invoke, Constructor.newInstance and Class.newInstance so that a target reached
 * by reflection is checked like a direct call. Each handler turns the target into a Signature.
 * Only if some registered policy monitors that signature does it call the public MonitorInterface
 * method named by the signature's receiver name, passing no target object, so that method has to
 * be static. All three handlers share one signature set, built on first use from every policy that
 * PolicyFactory lists.
 */
package com.talrolia.appguard.monitor.policy.impl;

import com.talrolia.appguard.monitor.MonitorInterface;
import com.talrolia.appguard.monitor.action.ActionSet;
import com.talrolia.appguard.monitor.action.Signature;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.PolicyFactory;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;
import com.talrolia.appguard.monitor.util.TypeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import lombok.SneakyThrows;

public class ReflectionPolicy extends Policy {
	public static final String TAG = Logger.getTag(ReflectionPolicy.class);
	/**
	 * Created when the class initializes; the Policy constructor collects the MapSignatures
	 * handlers below and hands this object to Monitor, and PolicyFactory lists this same object.
	 */
	public static ReflectionPolicy instance = new ReflectionPolicy();

	/**
	 * Union of all policies' action signatures; null until the first handler call fills it.
	 */
	private Set<Signature> signatures;

	/**
	 * The null check means only the first call merges the policies' ActionSets, and every later
	 * call reuses that result.
	 */
	private void updateSignatures() {
		if(signatures != null) return;

		ActionSet all = new ActionSet();
		for(Object policy : PolicyFactory.getPolicies()) {
			all.merge(((Policy)policy).getActions());
		}
		signatures = all.getSignatures();
	}

	@SneakyThrows
	@MapSignatures("Ljava/lang/reflect/Method;->invoke(Ljava/lang/Object;[Ljava/lang/Object;)")
	public void java_lang_reflect_Method__invoke(Method method, Object obj, Object[] args) {
        updateSignatures();
        Signature signature = Signature.fromMethod(method);
        if(signatures.contains(signature)) {
            try {
                // receiver takes the target object as an extra first parameter
                Class[] old_params = method.getParameterTypes();
                // For an instance method the receiver takes the declaring class, resolved from the
                // signature's descriptor, as its first parameter: a target foo(int, String) on
                // class C gives (C, int, String).
                Class[] new_params = new Class[old_params.length + 1];
                new_params[0] = TypeUtils.getClass(signature.getClassDescriptor());
                System.arraycopy(old_params, 0, new_params, 1, old_params.length);
                java.lang.reflect.Method receiver =
                        MonitorInterface.class.getMethod(signature.getReceiverName(), new_params);

                // Method.invoke treats null args as no arguments, so null becomes an empty array;
                // with target obj and args {1, "a"}, param is {obj, 1, "a"}.
                args = (args == null) ? new Object[0] : args;
                Object[] param = new Object[args.length + 1];
                param[0] = obj;
                System.arraycopy(args, 0, param, 1, args.length);
                receiver.invoke(null, param);
            } catch (NoSuchMethodException e) {
                // Lookup and access failures are only printed, and the handler then returns
                // normally.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                // Unwraps the exception the receiver itself threw and rethrows it unchanged;
                // SneakyThrows lets it pass without a throws clause.
                throw e.getTargetException();
            }
        }
	}

    @SneakyThrows
    @MapSignatures("Ljava/lang/reflect/Constructor;->newInstance([Ljava/lang/Object;)")
    public void java_lang_reflect_Constructor__newInstance(Constructor constructor, Object[] args) {
        updateSignatures();
        Signature signature = Signature.fromConstructor(constructor);
        if(signatures.contains(signature)) {
            try {
                // Constructors have no target object, so the receiver takes exactly the
                // constructor's parameter types, and args are passed through unchanged.
                java.lang.reflect.Method receiver =
                        MonitorInterface.class.getMethod(signature.getReceiverName(),
                                constructor.getParameterTypes());
                receiver.invoke(null, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throw e.getTargetException();
            }
        }

    }

    @SneakyThrows
    @MapSignatures("Ljava/lang/Class;->newInstance()")
    public void java_lang_Class__newInstance(Class clazz) {
        updateSignatures();
        Constructor nullary_constructor;
        try {
            // With no types given, getDeclaredConstructor finds only a zero-parameter constructor;
            // when there is none, Class.newInstance's own InstantiationException is thrown
            // instead.
            nullary_constructor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new InstantiationException("no nullary constructor");
        }
        Signature signature = Signature.fromConstructor(nullary_constructor);
        if(signatures.contains(signature)) {
            try {
                java.lang.reflect.Method receiver =
                        MonitorInterface.class.getMethod(signature.getReceiverName(),
                                nullary_constructor.getParameterTypes());
                // Here lookup and access failures are dropped without being printed.
                receiver.invoke(null);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
