package com.talrolia.appguard;

import com.talrolia.appguard.components.AppComponents;
import com.talrolia.appguard.components.ComponentType;
import com.talrolia.appguard.rewriter.DescriptorUtils;
import com.talrolia.appguard.rewriter.MethodRewriter;
import com.talrolia.appguard.monitor.Monitor;
import com.talrolia.appguard.monitor.MonitorInterface;
import com.talrolia.appguard.monitor.action.ActionSet;
import com.talrolia.appguard.monitor.action.Signature;
import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.remap.DexRewriter;
import com.talrolia.appguard.remap.InstructionBuilder;
import com.talrolia.appguard.remap.InvokeInstruction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.a.a.a.k;
import org.a.a.a.n;
import org.a.a.af;
import org.a.a.al;
import org.a.a.as;
import org.a.a.aw;
import org.a.a.ba;
import org.a.a.bb;
import org.a.a.bc;
import org.a.a.d.p;
import org.a.a.m;
import org.a.a.o;
import org.a.a.t;
import org.a.a.w;

/**
 * Injects the monitors into the input apk's dex file.
 * 
 */
public class MonitorInjector {
    /**
     * Monitor dex file to merge.
     */
    private final File monitorDexFile;

    /**
     * Configuration file.
     */
    private String configPath;

    /**
     * Input APK file.
     */
    private final File inputFile;

    /**
     * Application components.
     */
    private final AppComponents components;

    /**
     * Dex file.
     */
    private af dexFile;

    /**
     * Instruction builder.
     */
    private InstructionBuilder instructionBuilder;

    /**
     * All action requested by the loaded policy.
     */
    private final ActionSet actions = new ActionSet();

    /**
     * References to the installed monitors.
     */
    private final Map hookMethods = new HashMap();

    /**
     * Map from a hook to the list of class descriptors responsible for handling it.
     */
    private final Map overridingClasses = new HashMap();

    /**
     * Directly hooked methods.
     */
    private final Set directHooks = new HashSet();

    /**
     * Inherited hooked methods.
     */
    private final Set inheritedHooks = new HashSet();

    /**
     * Hooked methods redefined in a subclass.
     */
    private final Set redefinedHooks = new HashSet();

    /**
     * Dex class definitions
     */
    private final Map classDefs = new HashMap();

    /**
     * Hooked method prototypes by class descriptor.
     */
    private final Map hookedPrototypes = new HashMap();

    /**
     * Inheritance information.
     */
    private final Map classHookInfos = new HashMap();

    /**
     * Cancellable task.
     */
    private CancellableTask task;

    /**
     * Constructor.
     * 
     * @param inputFile
     *            input file
     * @param components
     *            non-null application components
     * @param monitorDexFile
     *            monitor dex file
     */
    public MonitorInjector(final File inputFile,
	    final AppComponents components, final File monitorDexFile) {
	this.inputFile = inputFile;
	this.components = components;
	this.monitorDexFile = monitorDexFile;
    }

    /**
     * Register a security policy.
     * 
     * @param policy
     *            policy
     */
    public void registerPolicy(final Policy policy) {
	final ActionSet policyActions = policy.getActions();
	actions.merge(policyActions);
	// Prototypes are grouped by declaring class, so resolveClass can tell a hook-declaring class
	// by its key; signatures repeated across policies collapse into the same set.
	for (final Signature signature : (Set<Signature>) policyActions.getSignatures()) {
	    final String classDescriptor = signature.getClassDescriptor();
	    Set prototypes = (Set) hookedPrototypes.get(classDescriptor);
	    if (prototypes == null) {
		prototypes = new HashSet();
		hookedPrototypes.put(classDescriptor, prototypes);
	    }
	    prototypes.add(signature.getPrototype());
	}
    }

    /**
     * Sets the configuration file path.
     * 
     * @param configPath
     *            configuration file path
     */
    public void setConfigPath(final String configPath) {
	this.configPath = configPath;
    }

    /**
     * Run the injector.
     * 
     * 
     * @throws IOException
     *             if there was an IOException
     * @throws InterruptedException
     *             if the task has been cancelled
     * @throws NoSuchAlgorithmException
     *             if the algorithm used to sign was not found
     */
    public p inlineHooks(final CancellableTask task, final OutputStream os,
	    final PrivateKey key, final X509Certificate certificate)
	    throws IOException, InterruptedException, NoSuchAlgorithmException {
	try {

	    this.task = task;
	    
	    final long ts = System.currentTimeMillis();
	    final com.a.a.a.a.a apkWriter = new com.a.a.a.a.a(
		    os,
		    key, certificate, task);

	    // Copies every archive entry except classes.dex through the filter; the rewritten dex is
	    // added under that name later, so the output holds exactly one.
	    final FileInputStream input = new FileInputStream(inputFile);
	    try {
		apkWriter.a(input, new DexEntryFilter(this));
	    } finally {
		input.close();
	    }

	    // Checked before the dex is loaded and rewritten, the most costly part.
	    checkCancelled();

	    // loads dex file
	    dexFile = new af(inputFile);
	    dexFile.b(false);
	    dexFile.a(true);
	    // Must exist before applyHooks, which builds every injected instruction through it.
	    instructionBuilder = new InstructionBuilder(dexFile);

	    // apply hooks
	    final p stats = applyHooks();

	    // writes the new dex file
	    final org.a.a.d.d dexWriter = new org.a.a.d.d();
	    // Serialized only after applyHooks has finished all edits to the dex.
	    dexFile.i();
	    dexFile.a(dexWriter);
	    byte[] dexBytes = dexWriter.d();

	    // writes signatures
	    af.a(dexBytes);
	    af.b(dexBytes);

	    final ByteArrayInputStream bais = new ByteArrayInputStream(dexBytes);
	    // Same entry name the filter excluded on the first copy.
	    apkWriter.a(bais, "classes.dex");
	    bais.close();

	    apkWriter.a();
	    System.out.println("[INLINER] TOTAL: " + (System.currentTimeMillis() - ts) + " ms");

	    return stats;

	} catch (final OutOfMemoryError err) {
	    throw new InliningException(err);
	}

    }

    /**
     * Check if the task has been cancelled.
     * 
     * @throws InterruptedException
     *             if the task has been cancelled
     */
    private void checkCancelled() throws InterruptedException {
	// Cancellation ends the run with InterruptedException; nothing already written is undone.
	if (task.isCancelled()) {
	    throw new InterruptedException();
	}
    }

    /**
     * Apply hooks to all classes.
     * 
     * @throws IOException
     *             if there was an I/O error
     * @throws InterruptedException
     *             if the task has been cancelled
     */
    private p applyHooks() throws IOException, InterruptedException {

	// merges the monitor dex file
	mergeMonitorDex();

	// patches monitor class by adding hooks
	patchMonitorStubs();

	// finds hooks and patches the code to install them
	final p methodStats = injectHooks();

	// applies hooks on Android components
	hookComponents();

	// The count covers only the injectHooks pass; lifecycle code that hookComponents adds
	// afterwards is neither counted nor scanned for hooked calls.
	return methodStats;
    }

    /**
     * Merge the monitor dex file.
     * 
     * @throws IOException
     *             if there was an I/O error
     * @throws InterruptedException
     *             if the task has been cancelled
     */
    private void mergeMonitorDex() throws IOException, InterruptedException {
	checkCancelled();

	final DexRewriter rewriter = new DexRewriter(dexFile);
	rewriter.remapFile(monitorDexFile);
    }

    /**
     * Patches the Monitor class by adding hooks to it.
     * 
     * @throws InterruptedException
     *             if the task has been cancelled
     */
    private void patchMonitorStubs() throws InterruptedException {
	// The class map filled here is read later by addHookMethods, collectHooks, resolveClass and
	// hookComponents, so it has to be built first.
	checkCancelled();

	// build the map
	for (final org.a.a.p classDef : dexFile.h.b()) {
	    // Keys are type descriptors such as "Lcom/example/Foo;"; a repeated descriptor keeps the
	    // last definition.
	    classDefs.put(classDef.c().c(), classDef);
	}

	// retrieves the monitor class definition
	final org.a.a.p monitorDef = (org.a.a.p) classDefs
		.get(DescriptorUtils.getTypeDescriptor(MonitorInterface.class));
	// The monitor classes must already be in the input dex before injection starts.
	if (monitorDef == null) {
	    throw new IllegalStateException("class "
		    + MonitorInterface.class.getName()
		    + " not found, merge the monitor.dex first.");
	}

	// initializes the application package name retrieval method
	for (final o encodedMethod : monitorDef.i().e()) {
	    final String name = encodedMethod.a_3.f().c();
	    if ("getPackageName".equals(name)) {
		final t code = encodedMethod.c;
		if (code.c() == 0) {
		    code.b(1);
		}

		// The body becomes a string constant loaded into v0 and returned, so getPackageName yields
		// the package name fixed at injection time.
		final Integer rc = Integer.valueOf(0);
		code.a(new org.a.a.a.b[] {
			instructionBuilder.constString(rc, components.getPackageName()),
			instructionBuilder.returnObject(rc) });
	    } else if ("getConfigPath".equals(name) && configPath != null) {
		final t code = encodedMethod.c;
		if (code.c() == 0) {
		    code.b(1);
		}

		final Integer rc = Integer.valueOf(0);
		code.a(new org.a.a.a.b[] {
			instructionBuilder.constString(rc, configPath),
			instructionBuilder.returnObject(rc) });
	    }
	}

	// included the hook methods in the Monitor class
	addHookMethods();

	// extracts hooks from the apk
	collectHooks();

	// final modifications to the Monitor class
	finishPatching();
    }

    /**
     * Add all needed hook methods.
     */
    private void addHookMethods() {
	final org.a.a.p monitorDef = (org.a.a.p) classDefs
		.get(DescriptorUtils.getTypeDescriptor(MonitorInterface.class));
	final m classData = monitorDef.i();

	// Existing methods stay first; each created hook is appended after them.
	final List methods = new LinkedList(Arrays.asList(classData
		.e()));
	for (final Signature sig : (Set<Signature>) actions.getSignatures()) {
	    final o m = createHookMethod(monitorDef, sig);
	    // A null result means the reflected target does not exist; that signature then gets no
	    // hookMethods entry.
	    if (m != null) {
		hookMethods.put(sig, m.a_3);
		methods.add(m);
	    }
	}

	classData.a(methods);
    }

    /**
     * Add a hook method to the class.
     * 
     * @param cls
     *            class definition
     * @param sig
     *            signature of the hooked method
     * @return the created hook method or <code>null</code>
     */
    private o createHookMethod(final org.a.a.p cls,
	    final Signature sig) {
	boolean isStatic;
	Class[] params;

	// retrieve and check the signature exists
	if (sig.isConstructor()) {
	    final Constructor c = sig.getConstructor();

	    // if doesn't exists just skip this...
	    if (c == null) {
		return null;
	    }

	    // Constructor hooks take no receiver, matching the call sites, which leave out the
	    // uninitialized object.
	    isStatic = true;
	    params = c.getParameterTypes();

	} else {
	    final Method m = sig.getMethod();

	    // if doesn't exists just skip this...
	    if (m == null) {
		return null;
	    }

	    isStatic = Modifier.isStatic(m.getModifiers());
	    params = m.getParameterTypes();
	}

	// resolve the target class
	final Class targetClass = DescriptorUtils.getClass(sig
		.getClassDescriptor());

	// obtains the hook method name
	final String name = sig.getReceiverName();

	// determine the argument list
	final List argTypes = new LinkedList();
	// Sums the sizes of the receiver and parameter types; it sizes the code block and caps the
	// arguments passed to each handler.
	int args = 0;
	if (!isStatic) {
	    final bb self = instructionBuilder
		    .typeRef(targetClass);
	    argTypes.add(self);
	    args += self.e();
	}

	for (final Class param : params) {
	    final bb arg = instructionBuilder.typeRef(param);
	    argTypes.add(arg);
	    args += arg.e();
	}

	// register parameter list
	final bc parameters = argTypes.size() > 0 ? bc
		.a(dexFile, argTypes) : null;

	// prototype
	final aw proto = aw.a(dexFile,
		instructionBuilder.typeRef(void.class), parameters);

	final ba hookName = ba
		.a(dexFile, name);

	// prepare the hook method
	final as hookRef = as.a(dexFile, cls.c(), proto,
		hookName);

	// code is empty for now
	final List codeInstrs = new LinkedList();
	final Integer rc = Integer.valueOf(0);
	// One call per handler, in the order getHandlers returns them.
	for (final Signature handler : (List<Signature>) actions.getHandlers(sig)) {
	    final Method m = handler.getMethod();
	    final Class targetHandler = DescriptorUtils.getClass(handler
		    .getClassDescriptor());
	    final Class[] handlerParam = m.getParameterTypes();

	    // gets static handler class
	    final al field = instructionBuilder.fieldRef(
		    targetHandler, "instance",
		    targetHandler);
	    codeInstrs.add(instructionBuilder.staticFieldGet(rc, field));

	    // invoke with the same arg as upper target
	    final Integer argSize = Integer.valueOf(Math.min(
		    DescriptorUtils.argumentSize(instructionBuilder,
			    handlerParam), args) + 1);

	    // handler method reference
	    final as hm = instructionBuilder.methodRef(
		    targetHandler, m.getName(),
		    m.getReturnType(), handlerParam);

	    // Relies on the hook's parameters sitting in the registers directly after v0.
	    codeInstrs.add(instructionBuilder.invokeRange(k.INVOKE_VIRTUAL_RANGE,
		    hm, rc, argSize));
	}

	// terminates the method
	codeInstrs.add(instructionBuilder.returnVoid());

	// builds the code block
	final t code = t
		.a(dexFile, args + 1, args, 0, null, codeInstrs,
			null, null);

	// creates the hook method
	final o method = new o(hookRef, // method ref
		org.a.a.d.a.PUBLIC.a() | org.a.a.d.a.STATIC.a(), // access flags
		code);

	final MethodRewriter rewriter = new MethodRewriter(code);
	rewriter.computeMaxs();

	return method;
    }

    /**
     * Final modifications to the Monitor class.
     */
    private void finishPatching() {
	// nothing to do for now...
    }

    /**
     * Merge all hooks into a single map. The map is organized is following way:
     * class -> list of all methods in the class that inherit or override a
     * method, each having the prototype of the hooked method -> true/false, if
     * true is directly hooked otherwise is inherited.
     */
    private void collectHooks() {
	// Every signature named by a policy is a direct hook, whatever class declares it, once its hook
	// method has been created.
	for (final Signature signature : (Set<Signature>) actions.getSignatures()) {
	    if (hookMethods.containsKey(signature)) {
		directHooks.add(signature);
	    }
	}

	for (final org.a.a.p dexDefinition : dexFile.h
		.b()) {

	    final String clsName = dexDefinition.c().c();
	    // skips the guard's own classes
	    if (!clsName.startsWith("Lcom/talrolia/appguard/")) {
		resolveClass(dexDefinition);
	    }
	}
    }

    /**
     * Recursively resolve false-overrides by setting the true parent class.
     * Returns the parent class in which the real declaration is in.
     * 
     * @param classDef
     *            class definition of the class
     * @return parent class name
     */
    private String resolveClass(final org.a.a.p classDef) {
	// retrieve the name of the parent class
	final String className = classDef.c().c();

	final String parent;

	// Returns the nearest class, itself or an ancestor, whose descriptor owns hooked prototypes,
	// or null when there is none. Classes that declare hooks themselves get no ClassHookInfo.
	if (hookedPrototypes.containsKey(className)) {
	    // the class itself declares hooks
	    parent = className;

	} else if (classHookInfos.containsKey(className)) {
	    // uses the previous computed value
	    parent = ((ClassHookInfo) classHookInfos.get(className)).getName();

	} else {
	    // retrieves the parent class
	    final String superClassName = classDef.e().c();

	    // retrieves the class definition for the parent
	    final org.a.a.p superClassDef = (org.a.a.p) classDefs
		    .get(superClassName);

	    // recursive call
	    String superClass = null;
	    if (superClassDef != null) {
		superClass = resolveClass(superClassDef);
	    }

	    // A superclass missing from the dex, such as a framework class, still counts as the hook
	    // owner when its descriptor is registered by a policy.
	    if ((superClassDef == null && hookedPrototypes
		    .containsKey(superClassName))
		    || superClass != null) {

		parent = superClass != null ? superClass : superClassName;

		// need to update inheritance information
		final ClassHookInfo classInfo = new ClassHookInfo(parent);
		classHookInfos.put(className, classInfo);
		final Set prototypes = (Set) hookedPrototypes.get(parent);

		final ClassHookInfo superClassInfo = (ClassHookInfo) classHookInfos
			.get(superClassName);

		final m classData = classDef.i();
		if (classData != null) {
		    // propagates hook also to methods in the same class
		    final o[] virtualMethods = classData
			    .f();
		    for (final o encodedMethod : virtualMethods) {
			final String prototype = Signature.fromDescriptor(
				encodedMethod.a_3.c()).getPrototype();

			// check prototype (could be optimized...)
			if (prototypes.contains(prototype)) {
			    // The class declares a method with a hooked prototype, so it overrides the hook.
			    classInfo.setFlag(prototype, Boolean.valueOf(true));
			} else {
			    // Otherwise the flag is inherited. superClassInfo is null when the superclass
			    // declares the hooks itself or lies outside the dex, and then the flag is false.
			    classInfo.setFlag(prototype, Boolean
				    .valueOf(superClassInfo != null
					    && superClassInfo
						    .isFlagged(prototype)));
			}
		    }

		    // propagates hook also to methods in the same class
		    final o[] directMethods = classData
			    .e();
		    for (final o encodedMethod : directMethods) {
			final String prototype = Signature.fromDescriptor(
				encodedMethod.a_3.c()).getPrototype();

			// check prototype (could optimize...)
			if (prototypes.contains(prototype)) {
			    classInfo.setFlag(prototype, Boolean.valueOf(true));
			} else {
			    classInfo.setFlag(prototype, Boolean
				    .valueOf(superClassInfo != null
					    && superClassInfo
						    .isFlagged(prototype)));
			}
		    }
		}

		// for each prototype and return value determine whether the
		// hook has been propagated or inherited
		for (final String prototype : (Set<String>) prototypes) {

		    // creates the signature of the base class
		    final Signature baseSig = new Signature(parent, prototype);

		    // creates the signature of the current class
		    final Signature classSig = new Signature(className, prototype);

		    // Overriding classes are recorded under the base signature in overridingClasses and
		    // get no hook method of their own.
		    if (classInfo.isFlagged(prototype)) {
			// hook has been redefined
			redefinedHooks.add(classSig);

			List classes = (List) overridingClasses.get(baseSig);
			if (classes == null) {
			    classes = new LinkedList();
			    overridingClasses.put(baseSig, classes);
			}

			classes.add(classSig.getClassDescriptor());

		    } else if (hookMethods.containsKey(baseSig)) {
			// hook has been inherited
			inheritedHooks.add(classSig);
			// Reuses the base class hook.
			hookMethods.put(classSig, hookMethods
				.get(baseSig));
		    }
		}

	    } else {
		parent = null;
	    }
	}

	return parent;
    }

    /**
     * Inject hooks by editing method code.
     * 
     * @return stats
     */
    private p injectHooks() {
	int methods = 0;
	int methodHooks = 0;

	// for each application method
	for (final t code : dexFile.m
		.b()) {

	    // excludes the guard's own classes
	    final String className = code.i().a_3.g().c();
	    if (className.startsWith("Lcom/talrolia/appguard/")) {
		continue;
	    }

	    // patcher
	    final MethodRewriter rewriter = new MethodRewriter(code);

	    // quick method analysis to search for invoke/catch
	    int offset = 0;
	    // The scan reads an unmodified copy, so insertions do not move the instructions being
	    // visited. offset counts the insertions so far: after two of them, original index 5 sits
	    // at 7.
	    final org.a.a.a.b[] instructions = code
		    .f().clone();

	    Integer exceptionReg = null;

	    methods++;
	    for (int i = 0; i < instructions.length; i++) {
		final org.a.a.a.b instruction = instructions[i];

		// find invoke instructions
		if (!InvokeInstruction.isInvoke(instruction)) {
		    continue;
		}

		final InvokeInstruction invocation = new InvokeInstruction(
			instruction);

		// retrieves the invoked method
		final Signature sig = Signature.fromDescriptor(invocation
			.getMethodRef().c());

		// checks if the method is hooked
		if (isHooked(sig)) {

		    // for constructors, searches the new-instance that
		    // allocated the object
		    final boolean ctor = invocation.isConstructor();
		    boolean dupped = false;
		    int dup = -1;
		    if (ctor) {
			final int objectReg = invocation.getFirstRegister();

			// target dup register
			dup = i - 1;
			while (dup >= 0) {
			    final org.a.a.a.b newInstr = instructions[dup];
			    if (newInstr.c_3 == k.NEW_INSTANCE
				    || newInstr.c_3 == k.NEW_INSTANCE_JUMBO) {

				if (objectReg == ((n) newInstr)
					.a()) {
				    dupped = true;
				    break;
				}
			    }
			    dup--;
			}
		    }

		    boolean modified = false;

		    // Virtual and interface calls are rewritten for direct or inherited hooks; static
		    // calls and non-constructor direct calls only for direct hooks. Redefined hooks pass
		    // isHooked but are not rewritten here.
		    if ((invocation.isVirtual()
			    && (isDirectlyHooked(sig) || isInheritedHooked(sig)))
			    || (invocation.isInterface() && (isDirectlyHooked(sig) || isInheritedHooked(sig)))
			    || (invocation.isStatic() && isDirectlyHooked(sig))
			    || (invocation.isDirect() && !ctor && isDirectlyHooked(sig))) {

			modified = true;
			final as methodRef = (as) hookMethods
				.get(sig);

			if (invocation.isRange()) {
			    // The hook call goes right before the original invoke and reuses its registers, so
			    // the hook sees the receiver and arguments before the call runs.
			    rewriter.insert(
				    offset + i,
				    instructionBuilder.invokeRange(
					    k.INVOKE_STATIC_RANGE,
					    methodRef,
					    invocation.getRegisters()[0], Integer
						    .valueOf(invocation.getRegisterCount())),
				    true);
			    offset++;
			} else {
			    rewriter.insert(
				    offset + i,
				    instructionBuilder.invoke(k.INVOKE_STATIC,
					    methodRef, invocation.getRegisters()),
				    true);
			    offset++;
			}

			methodHooks++;
		    }

		    // constructor requires a second injection
		    if (ctor && isDirectlyHooked(sig)) {
			final as methodRef = (as) hookMethods
				.get(sig);

			// call the hook for constructor
			if (invocation.getRegisterCount() == 1) {
			    rewriter.insert(i + offset, instructionBuilder.invoke(
				    k.INVOKE_STATIC, methodRef), true);
			    offset++;
			} else if (invocation.isRange()) {
			    rewriter.insert(
				    i
					    + offset,
				    instructionBuilder
					    .invokeRange(
						    k.INVOKE_STATIC_RANGE,
						    methodRef,
						    invocation.getRegisters()[1],
						    Integer.valueOf(invocation
							    .getRegisterCount() - 1)), true);
			    offset++;
			} else {
			    final Integer[] argRegisters = Arrays.copyOfRange(
				    invocation.getRegisters(), 1, invocation.getRegisterCount());

			    rewriter.insert(offset + i, instructionBuilder.invoke(
				    k.INVOKE_STATIC, methodRef, argRegisters), true);
			    offset++;
			}

			methodHooks++;
		    }

		    // catch MonitorException to recover the hook's value
		    if (modified || dupped) {
			// The handler code is appended at the end of the method; handlerStart is its first
			// index.
			final int handlerStart = rewriter.getInstructionCount();

			// return type of the invoked method
			final bb retType = invocation
				.getReturnType();

			// captures the return value
			final boolean moveResult;

			if (dupped
				|| (!DescriptorUtils.isVoidType(retType) && i < instructions.length - 1)) {
			    org.a.a.a.b next = instructions[i + 1];
			    if (next.c_3 == k.MOVE_RESULT
				    || next.c_3 == k.MOVE_RESULT_WIDE
				    || next.c_3 == k.MOVE_RESULT_OBJECT
				    || dupped) {
				final Class clazz;
				final Integer resultReg;

				if (dupped) {
				    clazz = Object.class;
				    resultReg = invocation.getFirstRegister();
				} else {
				    clazz = DescriptorUtils.typeClass(retType);
				    resultReg = ((n) next).a();
				}

				// One exception register per method, allocated on first use and shared by every
				// handler in that method.
				if (exceptionReg == null) {
				    exceptionReg = rewriter.newLocal();
				}

				// injects code to extract the exception value
				rewriter.add(instructionBuilder
					.moveException(exceptionReg));

				final as getter;

				if (clazz.isPrimitive()) {

				    final String name = clazz.getName();
				    // Builds the getter name from the primitive type name: int gives getIntValue,
				    // boolean gives getBooleanValue.
				    String getterName = name.substring(0, 1)
					    .toUpperCase()
					    + name.substring(1);

				    getter = instructionBuilder.methodRef(
					    MonitorException.class, "get"
						    + getterName + "Value",
					    clazz);

				} else {

				    getter = instructionBuilder.methodRef(
					    MonitorException.class, "getValue",
					    Object.class);
				}

				// A non-range invoke can only address registers v0 to v15.
				if (exceptionReg.intValue() < 16) {
				    rewriter.add(instructionBuilder.invoke(
					    k.INVOKE_VIRTUAL, getter,
					    exceptionReg));
				} else {
				    rewriter.add(instructionBuilder.invokeRange(
					    k.INVOKE_VIRTUAL_RANGE, getter,
					    exceptionReg, Integer.valueOf(1)));
				}

				// long and double need move-result-wide; objects are cast back to their declared
				// type, or for a constructor to the constructed class, so the verifier accepts the
				// register.
				if (DescriptorUtils.isWide(clazz)) {
				    rewriter.add(instructionBuilder.moveResultWide(resultReg));

				} else if (clazz.isPrimitive()) {
				    rewriter.add(instructionBuilder.moveResult(resultReg));

				} else {
				    rewriter.add(instructionBuilder.moveResultObject(resultReg));
				    final String castType = dupped ? sig
					    .getClassDescriptor()
					    : DescriptorUtils
						    .getTypeDescriptor(clazz);

				    rewriter.add(instructionBuilder.checkCast(resultReg,
					    castType));
				}

				moveResult = true;
			    } else {
				moveResult = false;
			    }
			} else {
			    moveResult = false;
			}

			// address of the next instruction
			final int nextInstr = offset
				+ i
				+ (moveResult && !dupped ? 2 : 1);

			final int recoverAddress = rewriter.remap(
				Integer.valueOf(nextInstr)).intValue() - rewriter.getCodeLength();

			rewriter.add(instructionBuilder.goTo(Integer
				.valueOf(recoverAddress)));

			final w handler = rewriter.newHandler(
				instructionBuilder.typeRef(
					MonitorException.class),
				handlerStart);

			// add the handler
			final int tryStart;
			final int tryLength;
			// The try range starts at the new-instance and spans offset + i + 1 - dup
			// instructions, up to and including the constructor call.
			if (ctor && dupped) {
			    tryStart = dup;
			    tryLength = offset + i + 1 - dup;

			} else {
			    // After offset++, the inserted hook call sits at offset + i - 1; the range of 2
			    // covers it and the original invoke.
			    tryStart = offset + i - 1;
			    tryLength = 2;
			}

			rewriter.addHandler(tryStart, tryLength, handler);
		    }
		}
	    }

	    // Maxs are recomputed once per method, after all of its insertions.
	    rewriter.computeMaxs();
	}

	return new p(methods, methodHooks);
    }

    /**
     * Inject hooks into Android builtin components.
     * 
     * @throws InterruptedException
     *             if the task has been cancelled
     */
    private void hookComponents() throws InterruptedException {
	final String applicationName = components.getApplicationName();
	if (applicationName != null) {
	    // A dotted name becomes a descriptor: com.example.App gives "Lcom/example/App;". When an
	    // application class is named, only that class is hooked, not the listed activities,
	    // receivers or services.
	    final String type = "L" + applicationName.replace('.', '/') + ";";

	    final org.a.a.p appDef = (org.a.a.p) classDefs
		    .get(type);
	    hookLifecycle(appDef, ComponentType.APPLICATION);

	} else {
	    // adds monitor override method for activities
	    hookComponentList(components.getActivities(),
		    ComponentType.ACTIVITY);

	    // adds monitor override method for receivers
	    hookComponentList(components.getReceivers(), ComponentType.RECEIVER);

	    // adds monitor override method for services
	    hookComponentList(components.getServices(), ComponentType.SERVICE);
	}
    }

    /**
     * Add method for a list of components.
     * 
     * @param components
     *            list of component names
     * @param componentType
     *            type of the android component
     * @throws InterruptedException
     */
    private void hookComponentList(final List components,
	    final ComponentType componentType) throws InterruptedException {
	// A component whose class is not in the dex maps to null and is skipped by hookLifecycle.
	for (final String c : (List<String>) components) {
	    checkCancelled();

	    // translates in dex descriptor
	    final String type = "L" + c.replace('.', '/') + ";";

	    // retrieves again the class definition
	    final org.a.a.p componentDef = (org.a.a.p) classDefs
		    .get(type);

	    // adds method override for Android activities
	    hookLifecycle(componentDef, componentType);
	}
    }

    /**
     * Add hook to an activity class.
     * 
     * @param appClass
     *            activity class definition
     * @param compType
     *            type of the android component
     */
    private void hookLifecycle(final org.a.a.p appClass,
	    final ComponentType compType) {

	// Only activities get onCreate with a Bundle; other components get onCreate with no arguments.
	if (appClass != null) {
	    // injects the lifecycle methods
	    addMonitorOverride(appClass, "onCreate",
		    ComponentType.ACTIVITY.equals(compType) ? new String[] { "Landroid/os/Bundle;" }
			    : null);

	    addMonitorOverride(appClass, "onResume");
	    addMonitorOverride(appClass, "onDestroy");
	}
    }

    /**
     * Add monitor method override to the activity. If the method already exists
     * it reuses it, otherwise it is created.
     * 
     * @param appClass
     *            android component class definition
     * @param name
     *            name of the method to be called
     * @param args
     *            argument list of the callback method
     */
    private void addMonitorOverride(final org.a.a.p appClass,
	    final String name, final String... args) {

	// onCreate with a Bundle gives "onCreate(Landroid/os/Bundle;)V".
	final StringBuilder prototypeBuilder = new StringBuilder(name);
	prototypeBuilder.append("(");
	if (args != null) {
	    for (final String arg : args) {
		prototypeBuilder.append(arg);
	    }
	}
	prototypeBuilder.append(")V");
	final String prototype = prototypeBuilder.toString();

	final t code;

	// Only the class's own virtual methods are searched, not inherited ones.
	o callback = findMethod(appClass, prototype);

	if (callback == null) {
	    org.a.a.p currentAppClass = appClass;
	    // Walks the ancestors present in the dex. If any of them declares the method final,
	    // nothing is added, and that component gets no monitor call for this callback.
	    while (true) {
		// check parent methods to avoid overriding final methods
		final bb superClass = currentAppClass.e();
		if (superClass == null) {
		    break;
		}
		currentAppClass = (org.a.a.p) classDefs.get(superClass
			.c());
		if (currentAppClass == null) {
		    break;
		}

		// find the method
		final o parentMethod = findMethod(currentAppClass, prototype);
		if (parentMethod != null) {
		    // checks if it is final
		    if ((parentMethod.b & org.a.a.d.a.FINAL.a()) != 0) {
			return;
		    }
		}
	    }

	    // Register numbers for the super call, starting at v1 for this: with a Bundle, local is
	    // {1, 2}, and the code block is given 3 registers.
	    final Integer[] local = new Integer[(args != null ? args.length : 0) + 1];
	    // compute argument size and type
	    local[0] = Integer.valueOf(1);

	    final bc parameters;
	    if (args != null && args.length > 0) {

		final List arguments = new LinkedList();
		for (int i = 0; i < args.length; i++) {
		    arguments.add(bb.a(dexFile, args[i]));
		    local[i + 1] = Integer.valueOf(i + 2);
		}
		parameters = bc.a(dexFile, arguments);

	    } else {
		parameters = null;
	    }

	    final aw proto = aw.a(dexFile,
		    instructionBuilder.typeRef(void.class), parameters);
	    final ba methodName = ba.a(dexFile, name);

	    final as method = as.a(dexFile, appClass.c(),
		    proto, methodName);

	    // works with the super method
	    final as superMethod = as
		    .a(dexFile, appClass.e(), proto, methodName);

	    final List instructions = new LinkedList();

	    // calls the super method
	    instructions.add(instructionBuilder.invoke(k.INVOKE_SUPER,
		    superMethod, local));

	    // always ends with a return void
	    instructions.add(instructionBuilder.returnVoid());

	    code = t.a(dexFile, local.length + 1,
		    local.length, 0, null, instructions, null, null);

	    callback = new o(method, org.a.a.d.a.PUBLIC.a(), code);

	    final m classData = appClass.i();
	    final o[] dm = classData.f();
	    final List dml = new LinkedList(Arrays.asList(dm));
	    dml.add(callback);
	    classData.b(dml);
	}

	final MethodRewriter rewriter = new MethodRewriter(callback.c);

	final int thisReg = callback.c.c()
		- callback.a_3.e().f() - 1;

	// temporary register used for the monitor argument
	final int monitorReg;
	// When thisReg is 0, v0 holds this, so a fresh local holds the monitor
	// instance instead of v0.
	if (thisReg == 0) {
	    monitorReg = rewriter.newLocal();
	} else {
	    monitorReg = 0;
	}

	// temporary is used to load the argument
	final al monitorField = instructionBuilder
		.fieldRef(Monitor.class, "instance",
			Monitor.class);

	// Inserted at index 0 so the monitor runs before the existing body, including any super call.
	rewriter.insert(0, instructionBuilder.staticFieldGet(
		Integer.valueOf(monitorReg), monitorField));

	// invoke the method
	final as setup = instructionBuilder.methodRef(
		Monitor.class, name, void.class,
		new Class[] { Object.class });

	// adds code for the monitor
	if (thisReg < 16) {
	    rewriter.insert(1, instructionBuilder.invoke(k.INVOKE_VIRTUAL,
		    setup, Integer.valueOf(monitorReg),
		    Integer.valueOf(thisReg)));
	} else {
	    rewriter.insert(1, instructionBuilder.moveObject16(Integer
		    .valueOf(1), Integer.valueOf(thisReg)));
	    rewriter.insert(2, instructionBuilder.invoke(k.INVOKE_VIRTUAL,
		    setup, Integer.valueOf(monitorReg),
		    Integer.valueOf(1)));
	}

	// updates maxs
	rewriter.computeMaxs();
    }

    /**
     * Check if a method is hooked (directly or inherited).
     * 
     * @param s
     *            method signature
     * @return <code>true</code> if the method is hooked otherwise
     *         <code>false</code>
     */
    private boolean isHooked(final Signature s) {
	return directHooks.contains(s)
		|| inheritedHooks.contains(s)
		|| redefinedHooks.contains(s);
    }

    /**
     * Check if a method is directly hooked.
     * 
     * @param s
     *            method signature
     * @return <code>true</code> if the method is directly hooked otherwise
     *         <code>false</code>
     */
    private boolean isDirectlyHooked(final Signature s) {
	return directHooks.contains(s);
    }

    /**
     * Check if a method is inherited from a super class.
     * 
     * @param s
     *            method signature
     * @return <code>true</code> if the method is inherited otherwise
     *         <code>false</code>
     */
    private boolean isInheritedHooked(final Signature s) {
	return inheritedHooks.contains(s);
    }

    /**
     * Check if a method exists in a class.
     * 
     * @param classDef
     *            class definition
     * @param prototype
     *            method prototype
     * @return the requested method or <code>null</code> if it does not exist
     */
    private static o findMethod(
	    final org.a.a.p classDef, final String prototype) {
	// Only virtual methods are compared, against the full prototype string.
	final o[] virtualMethods = classDef
		.i().f();

	for (final o encodedMethod : virtualMethods) {
	    if (prototype.equals(encodedMethod.a_3.d())) {
		return encodedMethod;
	    }
	}

	return null;
    }
}
