// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

/**
 * The running client. Language from -Dmc.lang (default en_us), player name from -Dplayer.name
 * (default Player). getInstance() is null until the host has created the client.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    /** Null while not in a world. */
    public LocalPlayer player;
    private final User user;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        options.languageCode = System.getProperty("mc.lang", "en_us");
        user = new User(System.getProperty("player.name", "Player"));
        gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    /** Queues a task for the client thread; any thread may call this. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling (client) thread. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
