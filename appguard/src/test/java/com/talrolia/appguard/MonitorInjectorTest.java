/*
 * Builds a small signed APK whose activity Main holds a method with a try block and a branch, a
 * lifecycle method, and a call that no hook covers. It runs AppInliner.inlineFile on that APK and
 * reads the rewritten dex back. The checks cover several results: the monitor and every policy
 * class are present, and MonitorInterface returns the right constants. Each guarded call has a
 * hook in front of it inside a MonitorException try block, and the branch now lands on the hook.
 * The uncovered call is untouched, lifecycle methods call Monitor first, and every other APK entry
 * is byte-identical. The helpers methods, code, ref and address index and read dexlib2 structures
 * for these checks.
 */
package com.talrolia.appguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.apksig.ApkSigner;
import com.android.apksig.ApkVerifier;
import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.updater.UpdaterTest;
import com.talrolia.appguard.monitor.policy.PolicyFactory;
import com.talrolia.appguard.monitor.util.TypeUtils;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.TryBlock;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.OffsetInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableExceptionHandler;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;
import org.jf.dexlib2.immutable.ImmutableMethodParameter;
import org.jf.dexlib2.immutable.ImmutableTryBlock;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11n;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21c;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21t;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c;
import org.jf.dexlib2.immutable.reference.ImmutableMethodReference;
import org.jf.dexlib2.immutable.reference.ImmutableTypeReference;
import org.jf.dexlib2.util.ReferenceUtil;
import org.jf.dexlib2.writer.io.FileDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The securing engine on an APK the test builds, as AppInliner runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorInjectorTest {
	/**
	 * Type descriptor used both by the guarded telephony calls and by the parameter of run.
	 */
	static final String TM = "Landroid/telephony/TelephonyManager;";
	static final String MONITOR_EXCEPTION = "Lcom/talrolia/appguard/monitor/exception/MonitorException;";
	/** Named by a policy, and not on this platform. */
	static final String AUDIO = "Landroid/media/AudioService;";

	/**
	 * Every test gets a fresh folder, which holds the built app, its intermediate files and the
	 * secured APK.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Pads regs with zeros to the five register slots of the 35c format; regs.length tells how
	 * many of the slots count.
	 */
	static ImmutableInstruction invoke(Opcode op, String cls, String name, String ret, List<String> params, int... regs) {
		int[] r = java.util.Arrays.copyOf(regs, 5);
		return new ImmutableInstruction35c(op, regs.length, r[0], r[1], r[2], r[3], r[4],
				new ImmutableMethodReference(cls, name, params, ret));
	}

	/**
	 * An app whose activity Main reads the phone number inside its own try block, opens the camera
	 * right after that block (or branches there), and builds new File(getDeviceId()); Main has
	 * onResume only. Its speaker method turns the speaker on through AudioService.
	 */
	File appApk() throws Exception {
		// The trailing numbers are code-unit addresses. IF_EQZ (21t) takes 2 units and each invoke
		// (35c) takes 3, so getLine1Number spans 2 to 4 and its move-result sits at 5. That puts
		// the camera call at 6, where the branch offset of 6 from address 0 lands. NEW_INSTANCE
		// (21c) fills 9 and 10, which puts the handler's MOVE_EXCEPTION at 19.
		List<ImmutableInstruction> run = List.of(
				new ImmutableInstruction21t(Opcode.IF_EQZ, 3, 6), // 0, to the camera
				invoke(Opcode.INVOKE_VIRTUAL, TM, "getLine1Number", "Ljava/lang/String;", null, 3), // 2, try
				new ImmutableInstruction11x(Opcode.MOVE_RESULT_OBJECT, 0), // 5
				invoke(Opcode.INVOKE_STATIC, "Landroid/hardware/Camera;", "open", "Landroid/hardware/Camera;", null), // 6
				new ImmutableInstruction21c(Opcode.NEW_INSTANCE, 0, new ImmutableTypeReference("Ljava/io/File;")), // 9
				invoke(Opcode.INVOKE_VIRTUAL, TM, "getDeviceId", "Ljava/lang/String;", null, 3), // 11
				new ImmutableInstruction11x(Opcode.MOVE_RESULT_OBJECT, 1), // 14
				invoke(Opcode.INVOKE_DIRECT, "Ljava/io/File;", "<init>", "V", List.of("Ljava/lang/String;"), 0, 1), // 15
				new ImmutableInstruction11x(Opcode.RETURN_OBJECT, 0), // 18
				new ImmutableInstruction11x(Opcode.MOVE_EXCEPTION, 0), // 19, handler
				new ImmutableInstruction11n(Opcode.CONST_4, 0, 0),
				new ImmutableInstruction11x(Opcode.RETURN_OBJECT, 0));
		// Starts at address 2 and spans 4 units, covering the getLine1Number invoke (2 to 4) and
		// its move-result (5) but not the camera call at 6. Exceptions go to the MOVE_EXCEPTION at
		// 19.
		ImmutableTryBlock appTry = new ImmutableTryBlock(2, 4, List.of(new ImmutableExceptionHandler("Ljava/lang/Exception;", 19)));
		int pub = AccessFlags.PUBLIC.getValue();
		// run has four registers: v0 and v1 are locals, v2 holds this and v3 the TelephonyManager
		// parameter, so the telephony invokes use register 3. speaker has three registers, so its
		// AudioService parameter is v2. Main declares no onCreate or onDestroy, yet the lifecycle
		// check below looks up both in the secured class.
		ClassDef main = new ImmutableClassDef("Lorg/example/Main;", pub, "Landroid/app/Activity;", null, null, null, null,
				List.of(new ImmutableMethod("Lorg/example/Main;", "run", List.of(new ImmutableMethodParameter(TM, null, null)),
						"Ljava/io/File;", pub, null, null, new ImmutableMethodImplementation(4, run, List.of(appTry), null)),
						new ImmutableMethod("Lorg/example/Main;", "onResume", null, "V", pub, null, null,
								new ImmutableMethodImplementation(1, List.of(
										invoke(Opcode.INVOKE_SUPER, "Landroid/app/Activity;", "onResume", "V", null, 0),
										new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null)),
						new ImmutableMethod("Lorg/example/Main;", "speaker", List.of(new ImmutableMethodParameter(AUDIO, null, null)),
								"V", pub, null, null, new ImmutableMethodImplementation(3, List.of(
										new ImmutableInstruction11n(Opcode.CONST_4, 0, 1),
										invoke(Opcode.INVOKE_VIRTUAL, AUDIO, "setSpeakerphoneOn", "V", List.of("Z"), 2, 0),
										new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null))));
		// The dex folder is passed to aapt as the last argument so classes.dex lands at the root
		// of the archive, and the assets folder holds an entry the final check compares byte for
		// byte.
		File dir = folder.newFolder(), dex = new File(dir, "dex"), assets = new File(dir, "assets");
		dex.mkdir();
		assets.mkdir();
		DexPool.writeTo(new FileDataStore(new File(dex, "classes.dex")), new ImmutableDexFile(Opcodes.getDefault(), List.of(main)));
		Files.writeString(new File(assets, "data.txt").toPath(), "app data");
		Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"org.example\"><application android:label=\"Example\"><activity android:name=\".Main\"/></application></manifest>");
		File unsigned = new File(dir, "unsigned.apk"), signed = new File(dir, "org.example.apk");
		// Needs aapt on the PATH and framework-res.apk at this path; a nonzero exit code fails the
		// test before any securing runs.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-A", assets.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.getPath(), dex.getPath())
				.inheritIO().start().waitFor());
		// A fresh RSA key pair is generated on each run, and UpdaterTest.selfSigned builds its
		// certificate, so the input APK never shares a key with the signer of the secured output.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		new ApkSigner.Builder(List.of(new ApkSigner.SignerConfig.Builder("key", keys.getPrivate(),
				List.of(UpdaterTest.selfSigned(keys))).build())).setInputApk(unsigned).setOutputApk(signed).build().sign();
		UpdaterTest.parsedAs(signed, signed);
		return signed;
	}

	/**
	 * Keys omit the defining class, as in "onResume()V", which is the form every lookup below
	 * uses.
	 */
	static Map<String, Method> methods(ClassDef cls) {
		Map<String, Method> methods = new HashMap<String, Method>();
		for (Method method : cls.getMethods())
			methods.put(ReferenceUtil.getMethodDescriptor(method, true), method);
		return methods;
	}

	static List<Instruction> code(Method method) {
		List<Instruction> code = new ArrayList<Instruction>();
		method.getImplementation().getInstructions().forEach(code::add);
		return code;
	}

	static String ref(Instruction instruction) {
		return ReferenceUtil.getReferenceString(((ReferenceInstruction) instruction).getReference());
	}

	/**
	 * Sums the code units of the instructions before index. In the original run, index 3 (the
	 * camera call) gives 2 + 3 + 1 = 6.
	 */
	static int address(List<Instruction> code, int index) {
		int address = 0;
		for (int i = 0; i < index; i++)
			address += code.get(i).getCodeUnits();
		return address;
	}

	@Test
	public void securesAnAppAsAppInlinerDoes() throws Exception {
		File apk = appApk();
		File secured = folder.newFile("secured.apk");
		OutputStream out = new FileOutputStream(secured);
		// The rewritten APK goes to out; inlineFile must report success, and the result must pass
		// APK signature verification.
		assertTrue(AppInliner.inlineFile(app, apk, out, () -> false));
		assertTrue(new ApkVerifier.Builder(secured).build().verify().isVerified());

		Map<String, ClassDef> classes = new HashMap<String, ClassDef>();
		for (ClassDef cls : DexFileFactory.loadDexFile(secured, null).getClasses())
			classes.put(cls.getType(), cls);
		assertTrue(classes.containsKey("Lcom/talrolia/appguard/monitor/Monitor;"));
		// Every policy PolicyFactory returns must have its class copied into the secured dex, and
		// the message names the policy that fails.
		for (Object policy : PolicyFactory.getPolicies())
			assertTrue(policy.toString(), classes.containsKey(TypeUtils.getTypeDescriptor(policy.getClass())));

		// the monitor's getters return the values given, and each guarded signature has a hook calling its handlers
		Map<String, Method> monitor = methods(classes.get("Lcom/talrolia/appguard/monitor/MonitorInterface;"));
		// The first instruction of each getter is expected to load a string constant: the package
		// from the manifest, and the absolute path of the app's config file.
		assertEquals("\"org.example\"", ref(code(monitor.get("getPackageName()Ljava/lang/String;")).get(0)));
		assertEquals("\"" + AppFiles.xmlFile("org.example").getAbsolutePath() + "\"",
				ref(code(monitor.get("getConfigPath()Ljava/lang/String;")).get(0)));
		// A hook's name joins the class and method with underscores and takes the receiver as its
		// parameter. Its body first reads PhoneStatePolicy's static instance and then makes a
		// range call on it.
		List<Instruction> hook = code(monitor.get("android_telephony_TelephonyManager__getDeviceId(" + TM + ")V"));
		assertEquals(Opcode.SGET_OBJECT, hook.get(0).getOpcode());
		assertTrue(ref(hook.get(0)).endsWith("PhoneStatePolicy;->instance:Lcom/talrolia/appguard/monitor/policy/impl/phone/PhoneStatePolicy;"));
		assertEquals(Opcode.INVOKE_VIRTUAL_RANGE, hook.get(1).getOpcode());

		// each guarded call is preceded by its hook, and a MonitorException handler covers both
		Method run = methods(classes.get("Lorg/example/Main;")).get("run(" + TM + ")Ljava/io/File;");
		List<Instruction> code = code(run);
		List<String> guarded = List.of(TM + "->getLine1Number()Ljava/lang/String;",
				"Landroid/hardware/Camera;->open()Landroid/hardware/Camera;", TM + "->getDeviceId()Ljava/lang/String;");
		// index keeps the last match, and the instruction just before it must be a call into
		// MonitorInterface.
		for (String call : guarded) {
			int index = -1;
			for (int i = 0; i < code.size(); i++)
				if (code.get(i) instanceof ReferenceInstruction && ref(code.get(i)).equals(call))
					index = i;
			assertTrue(call, index > 0 && ref(code.get(index - 1)).startsWith("Lcom/talrolia/appguard/monitor/MonitorInterface;->"));
			// A try block counts when it starts at or before the hook and ends after the call;
			// only its first handler's type is compared with MonitorException.
			int hookAt = address(code, index - 1), callAt = address(code, index);
			boolean handled = false;
			for (TryBlock<?> tryBlock : run.getImplementation().getTryBlocks())
				handled |= tryBlock.getStartCodeAddress() <= hookAt && callAt < tryBlock.getStartCodeAddress() + tryBlock.getCodeUnitCount()
						&& MONITOR_EXCEPTION.equals(tryBlock.getExceptionHandlers().get(0).getExceptionType());
			assertTrue(call, handled);
		}
		// the branch to the camera call now runs its hook first
		int branch = 0, camera = 0;
		// The branch offset is relative to the branch's own address. In the original code it
		// reached the camera call; now it must reach the hook one instruction earlier.
		while (code.get(branch).getOpcode() != Opcode.IF_EQZ)
			branch++;
		while (!(code.get(camera) instanceof ReferenceInstruction && ref(code.get(camera)).equals(guarded.get(1))))
			camera++;
		assertEquals(address(code, camera - 1), address(code, branch) + ((OffsetInstruction) code.get(branch)).getCodeOffset());

		// a call that no hook method can guard here stays as it was
		List<Opcode> speaker = new ArrayList<Opcode>();
		for (Instruction instruction : code(methods(classes.get("Lorg/example/Main;")).get("speaker(" + AUDIO + ")V")))
			speaker.add(instruction.getOpcode());
		assertEquals(List.of(Opcode.CONST_4, Opcode.INVOKE_VIRTUAL, Opcode.RETURN_VOID), speaker);

		// the activity's lifecycle calls the monitor first, after moving its parameters back in place
		Map<String, Method> main = methods(classes.get("Lorg/example/Main;"));
		// onCreate and onDestroy are checked too, although Main declared only onResume. Removing
		// MOVE_OBJECT_16 drops the moves that put the parameters back in place, leaving the read
		// of Monitor.instance first and the Monitor call of the same name, taking Object, second.
		for (String lifecycle : List.of("onCreate(Landroid/os/Bundle;)V", "onResume()V", "onDestroy()V")) {
			List<Instruction> body = code(main.get(lifecycle));
			body.removeIf(instruction -> instruction.getOpcode() == Opcode.MOVE_OBJECT_16);
			assertEquals(lifecycle, "Lcom/talrolia/appguard/monitor/Monitor;->instance:Lcom/talrolia/appguard/monitor/Monitor;", ref(body.get(0)));
			assertEquals("Lcom/talrolia/appguard/monitor/Monitor;->" + lifecycle.substring(0, lifecycle.indexOf('(')) + "(Ljava/lang/Object;)V",
					ref(body.get(1)));
		}

		// every other entry is unchanged
		try (ZipFile in = new ZipFile(apk); ZipFile written = new ZipFile(secured)) {
			for (ZipEntry entry : java.util.Collections.list(in.entries())) {
				if (entry.getName().startsWith("META-INF/") || entry.getName().equals("classes.dex"))
					continue;
				assertArrayEquals(entry.getName(), in.getInputStream(entry).readAllBytes(),
						written.getInputStream(written.getEntry(entry.getName())).readAllBytes());
			}
		}
	}
}
