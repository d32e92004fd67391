package mitero.fallingtrees.example;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import ht.treechop.api.ChopEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

import mitero.fallingtrees.Fallingtrees;

/**
 * Does the host's part, what NeoForge and the game would do, with the stand-ins of stubs/: loads
 * the mod, then a player west of an oak tree and a huge mushroom breaks the bottom of each.
 * The argument "treechop" loads TreeChop too, which then fells the tree.
 */
public class ExampleServer {

    public static void main(String[] args) {
        start(args);
        ServerLevel level = flatLevel();
        BlockPos log = new BlockPos(0, 1, 0);
        BlockPos stem = new BlockPos(5, 1, 0);
        List<BlockPos> tree = plantTree(level, log, 4);
        plantMushroom(level, stem, 3);
        Player player = new Player(level, -2.5, 0.5, false);

        if (ModList.get().isLoaded("treechop")) {
            NeoForge.EVENT_BUS.post(new ChopEvent.BeforeFellEvent(level, player, log, level.getBlockState(log)));
            level.removeBlock(log, false);
        } else {
            breakBlock(level, player, log);
        }
        breakBlock(level, player, stem);
        tick(3);

        for (ServerSubLevel subLevel : Sable.HELPER.getSubLevels(level)) {
            System.out.printf("sub-level: %d blocks, mass %.1f, linear impulse %s, angular impulse %s%n", subLevel.blocks.size(),
                    subLevel.getMassTracker().getMass(), format(subLevel.linearImpulse), format(subLevel.angularImpulse));
        }
        long left = tree.stream().filter(pos -> level.getBlockState(pos).getBlock() != Blocks.AIR).count();
        System.out.println("tree blocks left in the level: " + left);
    }

    /**
     * Loads the mod as NeoForge does, with the given other mods loaded, and returns its mod bus.
     */
    public static IEventBus start(String... loadedMods) {
        for (String modId : loadedMods) {
            ModList.get().add(modId);
        }
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer();
        new Fallingtrees(modBus, container);
        subscribe(Fallingtrees.BlockEventHandler.class, modBus);
        container.getConfigs().forEach(config -> modBus.post(new ModConfigEvent(config)));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        return modBus;
    }

    /**
     * Registers an @EventBusSubscriber class: listeners of mod bus events hear the mod bus, the
     * others the game's bus.
     */
    private static void subscribe(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
                listen(IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS, type, method);
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, Class<T> type, Method method) {
        bus.addListener(type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A server level with a floor of dirt at y 0, from x -4 to 8 and z -3 to 3.
     */
    public static ServerLevel flatLevel() {
        ServerLevel level = new ServerLevel();
        for (int x = -4; x <= 8; x++) {
            for (int z = -3; z <= 3; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.DIRT.defaultBlockState());
            }
        }
        return level;
    }

    /**
     * The player breaks the block: the game tells the mods, then removes it.
     */
    public static void breakBlock(Level level, Player player, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player));
        level.removeBlock(pos, false);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        }
    }

    /**
     * A trunk of logs from base up, with leaves around its top two logs and above it, each leaf
     * with the distance to the nearest log that the game gives it. Returns the tree's positions.
     */
    public static List<BlockPos> plantTree(Level level, BlockPos base, int height) {
        List<BlockPos> tree = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            tree.add(base.offset(0, y, 0));
            level.setBlock(tree.get(y), Blocks.OAK_LOG.defaultBlockState());
        }
        for (int y = height - 2; y <= height; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    int distance = Math.abs(x) + Math.abs(z) + (y == height ? 1 : 0);
                    if (distance > 0) {
                        tree.add(base.offset(x, y, z));
                        level.setBlock(base.offset(x, y, z), Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, distance));
                    }
                }
            }
        }
        return tree;
    }

    /**
     * A stem from base up with a flat cap of red mushroom blocks on top.
     */
    public static void plantMushroom(Level level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlock(base.offset(0, y, 0), Blocks.MUSHROOM_STEM.defaultBlockState());
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(base.offset(x, height, z), Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
            }
        }
    }

    private static String format(Vector3d vector) {
        return String.format("(%.2f, %.2f, %.2f)", vector.x, vector.y, vector.z);
    }
}
