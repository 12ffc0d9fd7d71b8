// Plain stand-in for the host (Minecraft with the Fabric loader): starts the mod outside the game; not part of the mod.
package launcher;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Loads the client entrypoint from fabric.mod.json, registers its commands, puts the player in a
 * world, then reads the player's actions from standard input, one per line, running one client
 * tick (50 ms) after each:
 * <pre>
 * /ahc ...             a chat command
 * tick N               N client ticks
 * key J                a key press (J, A-Z, enter, escape, backspace, tab, up, down)
 * open FILE TITLE...   opens a container with that title and the slots listed in FILE
 * click X Y [BUTTON]   a mouse click on the open screen (GUI pixels)
 * drag X Y             drags from the last click to X Y and releases
 * scroll X Y AMOUNT    the mouse wheel
 * type TEXT            typed characters
 * enter                the Enter key
 * png FILE             saves the open screen as a PNG
 * close                closes the open screen
 * quit                 stops the client
 * </pre>
 */
public final class Launcher {
    private static final int SCALE = 2;
    private static final Minecraft MC = new Minecraft();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final Inventory INVENTORY = new Inventory();
    private static int mouseX, mouseY;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String entry;
        try (var in = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
            entry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        }
        ((ClientModInitializer) Class.forName(entry).getDeclaredConstructor().newInstance()).onInitializeClient();
        for (ClientCommandRegistrationCallback c : ClientCommandRegistrationCallback.EVENT.listeners())
            c.register(DISPATCHER, null);
        MC.player = new LocalPlayer();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("[host] " + e);
            }
            tick(1);
        }
        for (ClientLifecycleEvents.ClientStopping c : ClientLifecycleEvents.CLIENT_STOPPING.listeners())
            c.onClientStopping(MC);
        System.exit(0);
    }

    private static void act(String line) throws Exception {
        if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1), msg -> MC.gui.hud.getChat().addClientSystemMessage(msg));
            } catch (Exception e) {
                System.out.println("[chat] " + e.getMessage());
            }
            return;
        }
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split(" ");
        Screen screen = MC.gui.screen();
        switch (w[0]) {
            case "tick" -> tick(Integer.parseInt(rest));
            case "key" -> key(keyCode(rest));
            case "enter" -> key(257);
            case "open" -> MC.gui.setScreen(container(Path.of(a[0]), rest.substring(a[0].length()).strip()));
            case "close" -> MC.gui.setScreen(null);
            case "type" -> {
                for (char c : rest.toCharArray()) screen.charTyped(c);
            }
            case "click" -> {
                MouseButtonEvent e = mouse(a, a.length > 2 ? Integer.parseInt(a[2]) : 0);
                screen.mouseClicked(e, false);
                screen.mouseReleased(e);
            }
            case "drag" -> {
                int x0 = mouseX, y0 = mouseY;
                MouseButtonEvent e = mouse(a, 0);
                screen.mouseDragged(e, mouseX - x0, mouseY - y0);
                screen.mouseReleased(e);
            }
            case "scroll" -> screen.mouseScrolled(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0,
                    Double.parseDouble(a[2]));
            case "png" -> png(screen, new File(rest));
            default -> System.out.println("[host] unknown action: " + line);
        }
    }

    private static MouseButtonEvent mouse(String[] a, int button) {
        mouseX = Integer.parseInt(a[0]);
        mouseY = Integer.parseInt(a[1]);
        return new MouseButtonEvent(mouseX, mouseY, button);
    }

    /** Runs queued tasks and the end-of-tick listeners, at 20 ticks a second. */
    private static void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            MC.runTasks();
            for (ClientTickEvents.EndTick t : ClientTickEvents.END_CLIENT_TICK.listeners()) t.onEndTick(MC);
            Thread.sleep(50);
        }
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase()) {
            case "enter" -> 257;
            case "escape" -> 256;
            case "backspace" -> 259;
            case "tab" -> 258;
            case "up" -> 265;
            case "down" -> 264;
            default -> Character.toUpperCase(name.charAt(0));
        };
    }

    /** With a screen open the screen gets the key, else the key mappings count it. */
    private static void key(int code) {
        Screen screen = MC.gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(code, 0, 0));
        else KeyMapping.click(code);
    }

    private static void png(Screen screen, File file) throws Exception {
        BufferedImage img = new BufferedImage(MC.gui.width * SCALE, MC.gui.height * SCALE, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(img, SCALE);
        if (screen != null) {
            screen.extractBackground(g, mouseX, mouseY, 0);
            screen.extractRenderState(g, mouseX, mouseY, 0);
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
        System.out.println("[host] saved " + file);
    }

    /**
     * A 54-slot menu above the player's 36 slots. Each line of the file is one slot: the item id
     * and count, optional words ench=id:level,..., stored=id:level,..., potion=id, author=name and
     * name=Custom_Name (underscores for spaces), then "|"-separated lore lines. A line starting
     * with "inv " fills the player's own inventory instead.
     */
    private static Screen container(Path file, String title) throws Exception {
        SimpleContainer chest = new SimpleContainer(54);
        AbstractContainerMenu menu = new AbstractContainerMenu() {};
        for (int i = 0; i < 54; i++) menu.slots.add(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 36; i++) {
            INVENTORY.setItem(i, ItemStack.EMPTY);
            menu.slots.add(new Slot(INVENTORY, i, 8 + i % 9 * 18, i < 9 ? 198 : 122 + i / 9 * 18));
        }
        int next = 0, nextOwn = 9;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            boolean own = line.startsWith("inv ");
            String[] parts = (own ? line.substring(4) : line).split("\\|");
            if (own) INVENTORY.setItem(nextOwn++, stack(parts));
            else chest.setItem(next++, stack(parts));
        }
        return new AbstractContainerScreen<>(menu, INVENTORY, Component.literal(title)) {};
    }

    private static ItemStack stack(String[] parts) {
        String[] w = parts[0].trim().split("\\s+");
        ItemStack st = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(w[0])), Integer.parseInt(w[1]));
        List<Component> lore = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) lore.add(Component.literal(parts[i].trim()));
        if (!lore.isEmpty()) st.set(DataComponents.LORE, new ItemLore(lore));
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            String v = kv[1].replace('_', ' ');
            switch (kv[0]) {
                case "ench" -> st.set(DataComponents.ENCHANTMENTS, enchantments(kv[1]));
                case "stored" -> st.set(DataComponents.STORED_ENCHANTMENTS, enchantments(kv[1]));
                case "potion" -> st.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(
                        BuiltInRegistries.POTION.wrapAsHolder(BuiltInRegistries.POTION.getValue(Identifier.parse(kv[1]))))));
                case "author" -> st.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent("Book", v));
                case "name" -> st.set(DataComponents.CUSTOM_NAME, Component.literal(v));
                default -> throw new IllegalArgumentException("unknown slot word: " + w[i]);
            }
        }
        return st;
    }

    private static ItemEnchantments enchantments(String list) {
        Map<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (String e : list.split(",")) {
            String[] idLevel = e.split(":");
            String id = idLevel.length > 2 ? idLevel[0] + ":" + idLevel[1] : idLevel[0];
            levels.put(new net.minecraft.core.Holder<>(Identifier.parse(id), new net.minecraft.world.item.enchantment.Enchantment()),
                    Integer.parseInt(idLevel[idLevel.length - 1]));
        }
        return new ItemEnchantments(levels);
    }
}
