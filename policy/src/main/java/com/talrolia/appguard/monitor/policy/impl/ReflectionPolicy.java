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
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;

/**
 * This policy handles Java Reflection APIs. Since Java Reflection allows invocations of Java classes
 * without using a normal static invocation of a Java method, we need to intercept Reflection Java Methods,
 * and then if the given method's actual signature is protected, then call the reflected method
 * to actually apply the policy.
 * */

public class ReflectionPolicy extends Policy {
    public static final String TAG = Logger.getTag(ReflectionPolicy.class);
    public static ReflectionPolicy instance = new ReflectionPolicy();

    /**
     * Null until the first check builds it; it is then reused for every later reflected call.
     */
    private Set<Signature> signatures;

    /**
     * This method initializes a set of signatures based on the protected actions intercepted by each policy.
     * */
    private void initSignatures() {
        // Built only once, from every policy's actions merged together, so later changes to the
        // policy list are not seen here.
        if (signatures == null) {
            ActionSet allActions = new ActionSet();

            List<Policy> policies = PolicyFactory.getPolicies();
            for (Policy policy : policies) {
                allActions.merge(policy.getActions());
            }

            signatures = allActions.getSignatures();
        }
    }

    /**
     * This method is a policy enforcement check point that is applicable on Java Method objects. The
     * Android API is specified by the value(), which expects and returns the types of a regular Java
     * method. It simply calls the response that is desired when the given signature is invoked using
     * the reflection APIs.
     */
    @MapSignatures({"Ljava/lang/reflect/Method;->invoke(Ljava/lang/Object;[Ljava/lang/Object;)"})
    public void java_lang_reflect_Method__invoke(Method targetMethod, Object receiver, Object[] args) throws Throwable {
        initSignatures();

        // Only reflected calls whose target is a protected signature are checked; any other call
        // passes through with no check.
        Signature signature = Signature.fromMethod(targetMethod);
        if (signatures.contains(signature)) {
            try {
                Class<?>[] types = targetMethod.getParameterTypes();
                Class<?>[] newTypes = new Class<?>[types.length+1];
                // For an instance method the MonitorInterface check takes the receiver as an extra
                // first parameter, typed by the target's declaring class. For example, C.foo(int,
                // String) is looked up as name(C, int, String); a static method's check takes its
                // parameters alone.
                boolean isStatic = Modifier.isStatic(targetMethod.getModifiers());
                newTypes[0] = TypeUtils.getClass(signature.getClassDescriptor());

                System.arraycopy(types, 0, newTypes, 1, types.length);
                Method method = MonitorInterface.class.getMethod(signature.getReceiverName(), isStatic ? types : newTypes);

                // Method.invoke allows a null argument array for a method with no parameters; it
                // is treated as empty so the copy below works.
                if (args == null) {
                    args = new Object[0];
                }

                Object[] newArgs = new Object[args.length + 1];
                newArgs[0] = receiver;
                System.arraycopy(args, 0, newArgs, 1, args.length);
                // Invoked with a null target, so the matching MonitorInterface method must be
                // static.
                method.invoke(null, isStatic ? args : newArgs);
            } catch (NoSuchMethodException e) {
                // A check that cannot run stops the reflected call, as a denial would.
                e.printStackTrace();
                throw e;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw e;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                // The check's own exception, such as a denial, is rethrown unwrapped, so the
                // caller sees what a direct call would raise.
                throw e.getTargetException();
            }
        }
    }

    /**
     * This method is a policy enforcement check point that is applicable on Java Constructor objects. The
     * Android API is specified by the value(), which expects and returns the types of a regular Java
     * method. It simply calls the response that is desired when the given signature is invoked using
     * the reflection APIs. Note this Android API newInstance(Object[] initArgs) expects the first
     * argument to be of type Constructor. The Android API Class.newInstance() is covered by the
     * java_lang_Class__newInstance() method from this class.
     */
    @MapSignatures({"Ljava/lang/reflect/Constructor;->newInstance([Ljava/lang/Object;)"})
    public void java_lang_reflect_Constructor__newInstance(Constructor<?> targetConstructor, Object[] args) throws Throwable {
        initSignatures();

        Signature signature = Signature.fromConstructor(targetConstructor);
        if (signatures.contains(signature)) {
            try {
                Class<?>[] types = targetConstructor.getParameterTypes();
                // A constructor has no receiver, so its parameter types are used unchanged.
                Method method = MonitorInterface.class.getMethod(signature.getReceiverName(), types);
                method.invoke(null, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw e;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throw e.getTargetException();
            }
        }
    }

    /**
     * This method is a policy enforcement check point that is applicable on Java Class objects. The
     * Android API is specified by the value(), which expects and returns the types of a regular Java
     * method. It simply calls the response that is desired when the given signature is invoked using
     * the reflection APIs.
     */
    @MapSignatures({"Ljava/lang/Class;->newInstance()"})
    public void java_lang_Class__newInstance(Class<?> targetClass) throws Throwable {
        initSignatures();

        Constructor<?> constructor;
        try {
            // Class.newInstance needs a nullary constructor, and its absence is reported with the
            // same exception type Class.newInstance throws.
            constructor = targetClass.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new InstantiationException("no nullary constructor");
        }

        Signature signature = Signature.fromConstructor(constructor);
        if (signatures.contains(signature)) {
            try {
                Class<?>[] types = constructor.getParameterTypes();
                Method method = MonitorInterface.class.getMethod(signature.getReceiverName(), types);
                // No arguments are passed, because the constructor found above is nullary.
                method.invoke(null);
            } catch (NoSuchMethodException e) {
                throw e;
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (IllegalAccessException e) {
                throw e;
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
