package mitero.fallingtrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.ModConfigSpec;

import mitero.fallingtrees.example.ExampleServer;

/**
 * The mod loaded once a JVM by the example's host part, and a fresh level for each test.
 */
public final class TestHost {
    static IEventBus modBus;

    /** Loads the mod on first use, with the given other mods, and drops work an earlier test left queued. */
    public static ServerLevel start(String... loadedMods) {
        if (modBus == null) {
            modBus = ExampleServer.start(loadedMods);
        }
        Fallingtrees.pendingImpulses.clear();
        Fallingtrees.pendingBlockChecks.clear();
        return ExampleServer.flatLevel();
    }

    public static List<ServerSubLevel> subLevels(Level level) {
        return Sable.HELPER.getSubLevels(level);
    }

    /** Runs body with the config value set, then sets it back. */
    static <T> void withConfig(ModConfigSpec.ConfigValue<T> value, T setting, Runnable body) {
        T old = value.get();
        value.set(setting);
        try {
            body.run();
        } finally {
            value.set(old);
        }
    }
}
