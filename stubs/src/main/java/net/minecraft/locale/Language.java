// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.Minecraft;

/** Translation tables from assets/minecraft/lang/<code>.json; missing keys fall back to en_us, then to the key. */
public final class Language {
    private static final Map<String, Map<String, String>> TABLES = new ConcurrentHashMap<>();

    private Language() {}

    public static String get(String key) {
        Minecraft mc = Minecraft.getInstance();
        String code = mc != null && mc.options.languageCode != null ? mc.options.languageCode : "en_us";
        String s = table(code).get(key);
        if (s == null) s = table("en_us").get(key);
        return s != null ? s : key;
    }

    private static Map<String, String> table(String code) {
        return TABLES.computeIfAbsent(code, c -> {
            try (InputStream in = Language.class.getResourceAsStream("/assets/minecraft/lang/" + c + ".json")) {
                if (in == null) return Map.of();
                Map<String, String> m = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType());
                return m != null ? m : Map.of();
            } catch (Exception e) {
                return Map.of();
            }
        });
    }
}
