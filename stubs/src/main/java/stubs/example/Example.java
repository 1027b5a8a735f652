/*
 * The example, which plays NeoForge's loader and the game around the mod. As the loader does, it
 * constructs the @Mod class of the mod id in the mods.toml; as the game does, it creates a server
 * (whose command system registers the mod's commands) with the players Dev (level 2, at the
 * keyboard) and Alex, and a client level where Dev stands just above a tilted Sable deck. Each line
 * read is a command from Dev (/...), a command from the console (console ...), or ticks of Dev's
 * client (tick <n> [forward|back|left|right] [jump] [sneak] [sprint] [fly]). Start it under the
 * loader's agent (see the README).
 */
package stubs.example;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import stubs.loader.LoaderAgent;

public final class Example {
    private static final String TICK = "tick \\d{1,6}( (forward|back|left|right|jump|sneak|sprint|fly))*";

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // The bus logs through log4j's API: its simple logger, without a notice that it was chosen.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Only the first mod id found is constructed; NeoForge's loader constructs every mod its
        // mods.toml files list.
        String modId = LoaderAgent.modsToml("modId").get(0);
        findModClass(modId).getConstructor(ModContainer.class, IEventBus.class)
            .newInstance(new ModContainer(), BusBuilder.builder().build());

        MinecraftServer server = new MinecraftServer();
        ServerPlayer serverDev = new ServerPlayer(server, "Dev", 2);
        server.getPlayerList().placeNewPlayer(serverDev);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, "Alex", 0));
        buildDeck(server.overworld());
        Level clientLevel = new Level(true);
        // The client builds its own copy of the deck rather than receiving the server's, as the
        // game's client does over the network.
        Pose3d deck = buildDeck(clientLevel);
        LocalPlayer dev = new LocalPlayer(clientLevel, "Dev");
        dev.setPos(deck.transformPosition(new Vec3(0.5, 1.4, 0.5)));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            // Piped input is not echoed, so each line is shown before its output.
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(serverDev.createCommandSourceStack(), line);
            } else if (line.startsWith("console ")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8));
            } else if (line.matches(TICK)) {
                tick(List.of(line.split(" ")), serverDev, dev, deck);
            } else {
                System.out.println("Type /<command>, console <command>, or tick <n> [forward|back|left|right] [jump] [sneak] [sprint] [fly]");
            }
        }
    }

    /** Scans the class files beside the mods.toml for the @Mod class, without loading any. */
    private static Class<?> findModClass(String modId) throws Exception {
        URI toml = ClassLoader.getSystemResource(LoaderAgent.MODS_TOML).toURI();
        Path root = toml.getScheme().equals("jar")
            ? FileSystems.newFileSystem(toml, Map.of()).getPath("/")
            : Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator(); it.hasNext(); ) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(it.next())).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && annotation.values.get(1).equals(modId)) {
                        return Class.forName(node.name.replace('/', '.'));
                    }
                }
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class");
    }

    /** An 8 by 8 deck on a sub-level tilted 20 degrees about x, its top at y 1 in its own space. */
    private static Pose3d buildDeck(Level level) {
        for (int x = -4; x < 4; x++) {
            for (int z = -4; z < 4; z++) {
                level.setBlock(x, 0, z);
            }
        }
        Pose3d pose = new Pose3d(new Vector3d(0.0, 64.0, 0.0), new Quaterniond().rotateX(Math.toRadians(20.0)));
        new SubLevel(level, pose);
        return pose;
    }

    private static void tick(List<String> words, ServerPlayer serverDev, LocalPlayer dev, Pose3d deck) {
        boolean sneak = words.contains("sneak");
        // As the client's input does, sneaking slows walking to 30%.
        float impulse = sneak ? 0.3F : 1.0F;
        dev.zza = impulse * ((words.contains("forward") ? 1 : 0) - (words.contains("back") ? 1 : 0));
        dev.xxa = impulse * ((words.contains("left") ? 1 : 0) - (words.contains("right") ? 1 : 0));
        dev.setJumping(words.contains("jump"));
        dev.setShiftKeyDown(sneak);
        dev.setSprinting(words.contains("sprint"));
        dev.getAbilities().flying = words.contains("fly");
        for (int i = 1; i <= Integer.parseInt(words.get(1)); i++) {
            // The host's server-to-client sync of Dev's entity data, then the client's tick.
            dev.getEntityData().assignValues(serverDev.getEntityData().packDirty());
            // Only the client's Dev moves: its position is never sent to the server's copy, as the
            // game's client sends it each tick.
            dev.aiStep();
            // As the renderer asks.
            Quaterniondc orientation = EntitySubLevelUtil.hasCustomEntityOrientation(dev)
                ? EntitySubLevelUtil.getCustomEntityOrientation(dev, 1.0F) : null;
            Vec3 position = deck.transformPositionInverse(dev.position());
            Vec3 velocity = deck.transformNormalInverse(dev.getDeltaMovement());
            System.out.printf("tick %d: on deck at %.2f %.2f %.2f, velocity %.3f %.3f %.3f, on ground %b, walk %.2f, orientation %s%n",
                i, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z, dev.onGround(),
                dev.walkAnimation.speed(), orientation == null ? "none"
                    : String.format("%.3f %.3f %.3f %.3f", orientation.x(), orientation.y(), orientation.z(), orientation.w()));
        }
    }
}
