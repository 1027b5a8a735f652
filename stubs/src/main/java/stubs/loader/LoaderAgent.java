/*
 * Stands in for the part of NeoForge's loader that applies a mod's mixins: a Java agent that boots
 * the real Mixin library, adds the mixin config named by each META-INF/neoforge.mods.toml on the
 * class path, and runs Mixin's transformer on every class as it loads. Tests and the example start
 * with -javaagent: this jar; Mixin and its libraries must be on the class path.
 */
package stubs.loader;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class LoaderAgent implements ClassFileTransformer {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /**
     * The real stderr. Under surefire, System.out is the fork's channel to Maven and System.err is
     * lost when the JVM halts.
     */
    static final PrintStream ERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    private final IMixinTransformer transformer;
    /** Classes that Mixin itself loads while it transforms one pass through untouched. */
    private final ThreadLocal<Boolean> transforming = ThreadLocal.withInitial(() -> false);

    private LoaderAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        MixinBootstrap.init();
        for (String config : modsToml("config")) {
            Mixins.addConfiguration(config);
        }
        // The side has to be known before the first class is transformed, or client mixins are
        // silently skipped.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        LoaderMixinService service = (LoaderMixinService) MixinService.getService();
        // Configs are only selected once the environment reaches the default phase.
        service.enterDefaultPhase();
        instrumentation.addTransformer(new LoaderAgent(service.createTransformer()));
    }

    /**
     * Every value of {@code key = "..."} in the mods.toml files on the class path, in order.
     */
    public static List<String> modsToml(String key) throws IOException {
        List<String> values = new ArrayList<>();
        // A pattern rather than a TOML parser: a key matches in any table and only double-quoted
        // values on one line count, where NeoForge reads mod ids from [[mods]] and mixin configs
        // from [[mixins]] entries.
        Pattern pattern = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"");
        for (URL url : Collections.list(ClassLoader.getSystemResources(MODS_TOML))) {
            try (InputStream in = url.openStream()) {
                Matcher matcher = pattern.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    values.add(matcher.group(1));
                }
            }
        }
        return values;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null || transforming.get()
                || className.startsWith("org/spongepowered/") || className.startsWith("org/objectweb/")) {
            return null;
        }
        transforming.set(true);
        try {
            String name = className.replace('/', '.');
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            return transformed == bytes ? null : transformed;
        } catch (Throwable failure) {
            // The JVM would swallow this and load the class untransformed, so the mod would run
            // without its mixins.
            ERR.println("Mixin failed to transform " + className);
            failure.printStackTrace(ERR);
            Runtime.getRuntime().halt(1);
            return null;
        } finally {
            transforming.set(false);
        }
    }
}
