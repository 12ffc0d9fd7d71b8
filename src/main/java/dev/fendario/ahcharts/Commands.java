/*
 * Builds a Brigadier client command tree under a root literal chosen by the caller, and hands each
 * subcommand to the shared objects on AhCharts: the store, the uploader, the sync client and the
 * scraper. Typed item names for track, buy and sell are first resolved through ItemDb.best, and
 * fall back to a plain text ticker when nothing matches. Prices are read with Fmt.parsePrice; an
 * unreadable price gets a chat error and the command returns 0. The portfolio listing and the
 * buy/sell replies share showPosition for each line, and every reply goes to chat through ok as a
 * §-coded literal.
 */
package dev.fendario.ahcharts;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/** Client commands. Typed item names are matched against the item database. */
public final class Commands {
    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private Commands() {}

    /**
     * Tab-completion shared by every command that takes an existing ticker. It lowercases what has
     * been typed so far and suggests each stored ticker name that starts with it. When nothing has
     * been typed the remainder is empty and every name matches, so the full list is offered.
     */
    private static final SuggestionProvider<FabricClientCommandSource> TICKERS = (ctx, b) -> {
        // Only the typed text is lowercased. Stored names are compared exactly as tickerNames
        // returns them.
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String n : AhCharts.STORE.tickerNames()) {
            if (n.startsWith(rem)) b.suggest(n);
        }
        return b.buildFuture();
    };

    /**
     * Registers one literal tree. Any argument that uses greedyString swallows the rest of the
     * line, so it always sits last in its branch. Price and amount arguments therefore come before
     * the item name in buy, sell and addprice. Typing the root with no subcommand does the same as
     * "chart" with no item.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> d, String root) {
        d.register(ClientCommands.literal(root)
                .executes(c -> openChart(c, null))
                // ---- help ----
                .then(ClientCommands.literal("help").executes(Commands::help))
                // ---- tracking ----
                .then(ClientCommands.literal("track")
                        .then(ClientCommands.argument("item", StringArgumentType.greedyString())
                                .executes(c -> {
                                    // Because the argument is greedy, the item text can contain
                                    // spaces, such as "dragon head".
                                    String item = StringArgumentType.getString(c, "item");
                                    // Asks the item database for its best match. A null result
                                    // means no entry fits, and the typed text is then tracked as
                                    // raw text.
                                    ItemDb.Entry best = ItemDb.best(item);
                                    if (best != null) {
                                        // Registers the ticker under the database entry's key,
                                        // name, id, idOnly flag and variant, with null for the
                                        // fifth parameter. The boolean result decides whether the
                                        // reply says "now tracking" or "already tracked".
                                        boolean added = AhCharts.STORE.addTicker(best.key, best.name, best.id, best.idOnly, null, best.variant);
                                        // The §-codes are Minecraft chat colours. The hint to open
                                        // /ah is added only when a new ticker was created.
                                        ok(c, (added ? L.t("§aNow tracking §f", "§aVerfolge jetzt §f") : L.t("§eAlready tracked: §f", "§eWird schon verfolgt: §f")) + best.name
                                                + " §8(" + best.id + ")"
                                                + (added ? L.t("§a. Open §f/ah§a to collect prices.", "§a. Öffne §f/ah§a um Preise zu sammeln.") : ""));
                                    } else if (AhCharts.STORE.addTicker(item)) {
                                        // Echoes Store.key(item), so the player sees the
                                        // normalised key the ticker was stored under.
                                        ok(c, L.t("§aNo matching item, tracking text §f", "§aKein passendes Item, verfolge Text §f") + Store.key(item));
                                    } else {
                                        // This branch is reached only when the text ticker already
                                        // existed.
                                        ok(c, L.t("§eAlready tracked: ", "§eWird schon verfolgt: ") + Store.key(item));
                                    }
                                    return 1;
                                })))
                .then(ClientCommands.literal("untrack")
                        .then(ClientCommands.argument("item", StringArgumentType.greedyString())
                                .suggests(TICKERS)
                                .executes(c -> {
                                    // Passes the raw typed text to removeTicker. The success reply
                                    // shows the normalised key, while the failure reply repeats
                                    // the text as typed.
                                    String item = StringArgumentType.getString(c, "item");
                                    ok(c, AhCharts.STORE.removeTicker(item)
                                            ? L.t("§aRemoved: ", "§aEntfernt: ") + Store.key(item)
                                            : L.t("§cNot found: ", "§cNicht gefunden: ") + item);
                                    return 1;
                                })))
                .then(ClientCommands.literal("setid")
                        .then(ClientCommands.argument("item", StringArgumentType.string()).suggests(TICKERS)
                                .then(ClientCommands.argument("id", StringArgumentType.word())
                                        .executes(c -> {
                                            // This argument uses string() rather than
                                            // greedyString(), so a name with spaces must be
                                            // quoted. The failure reply says so because an
                                            // unquoted multi-word name would not parse as one
                                            // item.
                                            String item = StringArgumentType.getString(c, "item");
                                            // The id is lowercased before any check. As a result
                                            // "AUTO" also counts as the reset keyword, and
                                            // "Diamond_Sword" becomes "minecraft:diamond_sword"
                                            // once the namespace is added below.
                                            String id = StringArgumentType.getString(c, "id").toLowerCase(Locale.ROOT);
                                            // "auto" turns into a null id, which setItemId
                                            // receives as the request to drop a manually set id.
                                            if (id.equals("auto")) {
                                                id = null;
                                            } else if (!id.contains(":")) {
                                                // An id without a namespace gets "minecraft:". An id
                                                // that already contains ":", for example
                                                // "mymod:gem", is kept as it is.
                                                id = "minecraft:" + id;
                                            }
                                            // setItemId returns false when no ticker matches, and
                                            // that picks the "Not found" reply. The reply prints
                                            // "auto" when the id was cleared.
                                            ok(c, AhCharts.STORE.setItemId(item, id)
                                                    ? L.t("§aItem ID for ", "§aItem-ID für ") + Store.key(item) + ": " + (id == null ? "auto" : id)
                                                    : L.t("§cNot found: ", "§cNicht gefunden: ") + item
                                                    + L.t(" (put names with spaces in \"quotes\")", " (Namen mit Leerzeichen in \"Anführungszeichen\")"));
                                            // Returns 1 even when the item was not found; only the
                                            // chat text tells the two outcomes apart.
                                            return 1;
                                        }))))
                // ---- portfolio ----
                .then(trade("buy", true))
                .then(trade("sell", false))
                .then(ClientCommands.literal("portfolio").executes(Commands::portfolio))
                .then(ClientCommands.literal("pf").executes(Commands::portfolio))
                .then(ClientCommands.literal("price")
                        .then(ClientCommands.argument("item", StringArgumentType.greedyString()).suggests(TICKERS)
                                .executes(c -> {
                                    // tickerInfo returns null for an untracked name. That case
                                    // gets an error and returns 0 instead of printing empty price
                                    // data.
                                    Data.Ticker t = AhCharts.STORE.tickerInfo(StringArgumentType.getString(c, "item"));
                                    if (t == null) { ok(c, L.t("§cNot tracked. Use /ahc track <item> first", "§cNicht verfolgt. Erst /ahc track <item>")); return 0; }
                                    // Shows the last recorded floor, listing count and time since
                                    // the last update. The name shown comes from STORE.label.
                                    ok(c, "§f" + AhCharts.STORE.label(t.name) + "§7: " + L.t("lowest listing ", "günstigstes Angebot ") + "§e" + Fmt.money(t.lastFloor)
                                            + "§7/" + L.t("pc", "Stk") + ", " + t.lastListings + L.t(" listings, seen ", " Angebote, gesehen ") + Fmt.ago(t.lastUpdate));
                                    return 1;
                                })))
                .then(ClientCommands.literal("addprice")
                        .then(ClientCommands.argument("price", StringArgumentType.word())
                                .then(ClientCommands.argument("item", StringArgumentType.greedyString()).suggests(TICKERS)
                                        .executes(c -> {
                                            // Price is a single word placed before the greedy
                                            // item, so something like "1.5m" is read as one token.
                                            double price;
                                            try { price = Fmt.parsePrice(StringArgumentType.getString(c, "price")); }
                                            catch (NumberFormatException e) { ok(c, L.t("§cCan't read price. Examples: 250k, 1.5m", "§cPreis nicht lesbar. Beispiele: 250k, 1.5m")); return 0; }
                                            // The item is normalised with Store.key before
                                            // storing. There is no hasTicker check here, so the
                                            // price is recorded under whatever key results.
                                            String item = Store.key(StringArgumentType.getString(c, "item"));
                                            // The entry is stamped with the current wall-clock
                                            // time in milliseconds.
                                            AhCharts.STORE.addManualPrice(item, price, System.currentTimeMillis());
                                            ok(c, L.t("§aPrice added: §f", "§aPreis eingetragen: §f") + item + " §e" + Fmt.money(price));
                                            return 1;
                                        }))))
                // ---- demo + chart ----
                .then(ClientCommands.literal("demo")
                        .executes(c -> demo(c, "demo", 2_500_000))
                        .then(ClientCommands.argument("startprice", StringArgumentType.word())
                                .executes(c -> demo(c, "demo", priceOr(StringArgumentType.getString(c, "startprice"), 2_500_000)))
                                .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                        .executes(c -> demo(c, StringArgumentType.getString(c, "name"), priceOr(StringArgumentType.getString(c, "startprice"), 2_500_000))))))
                .then(ClientCommands.literal("chart")
                        .executes(c -> openChart(c, null))
                        .then(ClientCommands.argument("item", StringArgumentType.greedyString()).suggests(TICKERS)
                                .executes(c -> openChart(c, StringArgumentType.getString(c, "item")))))
                .then(ClientCommands.literal("debug").executes(c -> {
                    // Only arms the scraper's debug mode. The dump itself appears later, when the
                    // auction house is opened, as the reply explains.
                    AhCharts.SCRAPER.armDebug();
                    ok(c, L.t("§eDebug on: now open §f/ah§e. Title, lore, price and enchantments of the first items will be shown in chat.", "§eDebug an: Öffne jetzt §f/ah§e. Titel, Lore, Preis und Verzauberungen der ersten Items kommen in den Chat."));
                    return 1;
                }))
                // ---- optional server ----
                .then(ClientCommands.literal("server")
                        .executes(Commands::serverStatus)
                        .then(ClientCommands.literal("url").then(ClientCommands.argument("url", StringArgumentType.greedyString())
                                .executes(c -> {
                                    String url = StringArgumentType.getString(c, "url").trim();
                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                        ok(c, L.t("§cThe URL must start with http:// or https://", "§cDie URL muss mit http:// oder https:// anfangen."));
                                        return 0;
                                    }
                                    // The reply after this call points the player to "/ahc server
                                    // test" as the next step.
                                    AhCharts.STORE.setServerUrl(url);
                                    ok(c, L.t("§aServer set and enabled: §f", "§aServer gesetzt und eingeschaltet: §f") + url + " §7(/ahc server test)");
                                    return 1;
                                })))
                        .then(ClientCommands.literal("token").then(ClientCommands.argument("token", StringArgumentType.greedyString())
                                .executes(c -> {
                                    // The token is greedy, so it may contain spaces, and it is
                                    // stored as typed. The reply does not repeat it back into
                                    // chat.
                                    AhCharts.STORE.setServerToken(StringArgumentType.getString(c, "token"));
                                    ok(c, L.t("§aToken saved.", "§aToken gespeichert."));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("on").executes(c -> {
                            // Sending cannot be switched on while no URL is stored. In that case
                            // the player gets the setup hint and the command returns 0.
                            if (AhCharts.STORE.serverUrl().isEmpty()) { ok(c, L.t("§cSet §f/ahc server url <url>§c first", "§cErst §f/ahc server url <url>")); return 0; }
                            AhCharts.STORE.setServerEnabled(true);
                            ok(c, L.t("§aSending to server: on", "§aSenden an Server: an"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("off").executes(c -> {
                            // Turning sending off needs no URL check. The reply notes that local
                            // charts and profit tracking are unaffected.
                            AhCharts.STORE.setServerEnabled(false);
                            ok(c, L.t("§eSending to server: off §7(charts and profit keep working)", "§eSenden an Server: aus §7(Chart und Profit laufen normal weiter)"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("anonymous")
                                .then(ClientCommands.literal("on").executes(c -> {
                                    // This flag is reported by the status page as the leaderboard
                                    // name being hidden.
                                    AhCharts.STORE.setAnonymous(true);
                                    ok(c, L.t("§aYour name is no longer sent (no leaderboard entry). Prices are still shared.", "§aDein Name wird nicht mehr geschickt (kein Leaderboard-Eintrag). Preise werden weiter geteilt."));
                                    return 1;
                                }))
                                .then(ClientCommands.literal("off").executes(c -> {
                                    // Clearing the flag lets the player name show again in the
                                    // server status output.
                                    AhCharts.STORE.setAnonymous(false);
                                    ok(c, L.t("§aYour name is sent again and counts on the leaderboard.", "§aDein Name wird wieder geschickt und zählt im Leaderboard."));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("community").executes(c -> {
                            // Switches back through useCommunity, then prints the Store.COMMUNITY
                            // constant as the address now in use.
                            AhCharts.STORE.useCommunity();
                            ok(c, L.t("§aUsing the community server again: §f", "§aWieder mit dem Community-Server verbunden: §f") + Store.COMMUNITY);
                            return 1;
                        }))
                        .then(ClientCommands.literal("pull").executes(c -> {
                            // The guard tests serverEnabled, not the URL. So a URL that is stored
                            // but switched off still gets the "set url first" reply.
                            if (!AhCharts.STORE.serverEnabled()) { ok(c, L.t("§cSet §f/ahc server url <url>§c first", "§cErst §f/ahc server url <url>")); return 0; }
                            // A manual pull also switches automatic pulling on, and that setting
                            // is left on afterwards.
                            if (!AhCharts.STORE.serverPull()) AhCharts.STORE.setServerPull(true);
                            // pullAll returns the number of items it asked for, which is what the
                            // reply reports. The reply says loading is under way, not that it has
                            // finished.
                            int n = AhCharts.SYNC.pullAll();
                            ok(c, L.t("§7Loading history of §f" + n + "§7 items from the server…",
                                    "§7Lade Verlauf von §f" + n + "§7 Items vom Server…"));
                            return 1;
                        }))
                        .then(ClientCommands.literal("sync")
                                .then(ClientCommands.literal("on").executes(c -> {
                                    // Only this setting is changed; sending is controlled
                                    // separately by "server on|off".
                                    AhCharts.STORE.setServerPull(true);
                                    ok(c, L.t("§aLoading prices from the server: on", "§aPreise vom Server laden: an"));
                                    return 1;
                                }))
                                .then(ClientCommands.literal("off").executes(c -> {
                                    AhCharts.STORE.setServerPull(false);
                                    ok(c, L.t("§eLoading prices from the server: off §7(sending still works)", "§ePreise vom Server laden: aus §7(Senden läuft weiter)"));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("show")
                                .then(ClientCommands.literal("on").executes(c -> {
                                    // This toggle decides whether each upload is announced in the
                                    // action bar. The log below lists recent uploads whatever this
                                    // is set to.
                                    AhCharts.STORE.setShowUploads(true);
                                    ok(c, L.t("§aEvery upload is shown in the action bar.", "§aJeder Upload wird über der Hotbar angezeigt."));
                                    return 1;
                                }))
                                .then(ClientCommands.literal("off").executes(c -> {
                                    AhCharts.STORE.setShowUploads(false);
                                    ok(c, L.t("§7Uploads are no longer shown §8(see them with /ahc server log)", "§7Uploads werden nicht mehr angezeigt §8(ansehen mit /ahc server log)"));
                                    return 1;
                                })))
                        .then(ClientCommands.literal("log").executes(c -> {
                            // Prints a header with the uploader's total sent count, then each
                            // recent line as its own chat message. When the list is empty a hint
                            // is shown instead.
                            List<String> l = AhCharts.UPLOADER.recent();
                            ok(c, L.t("§6Last uploads to the server", "§6Letzte Uploads zum Server") + " §8(" + AhCharts.UPLOADER.sent() + L.t(" total)", " insgesamt)"));
                            if (l.isEmpty()) ok(c, L.t("§7Nothing sent yet. Open /ah and browse a page.", "§7Noch nichts geschickt. Öffne /ah und blättere eine Seite."));
                            for (String line : l) ok(c, line);
                            // This line is printed every time, whether or not anything has been
                            // sent.
                            ok(c, L.t("§8Sent: item, price, amount, seller, enchantments of the offers you saw + your name for the leaderboard.", "§8Gesendet: Item, Preis, Menge, Verkäufer, Verzauberungen der gesehenen Angebote + dein Name fürs Leaderboard."));
                            return 1;
                        }))
                        .then(ClientCommands.literal("test").executes(c -> {
                            // Refuses to run without a stored URL. Unlike "pull", it does not look
                            // at the on/off flag.
                            if (AhCharts.STORE.serverUrl().isEmpty()) { ok(c, L.t("§cSet §f/ahc server url <url>§c first", "§cErst §f/ahc server url <url>")); return 0; }
                            // The reply only says a test packet is being sent; the outcome appears
                            // later, for example under "Last status" in serverStatus.
                            AhCharts.UPLOADER.sendTest();
                            ok(c, L.t("§7Sending test packet…", "§7Sende Testpaket…"));
                            return 1;
                        })))
                // ---- AI features (strategy signals + buy pressure) ----
                .then(ClientCommands.literal("ai")
                        .executes(c -> {
                            // Reports the same "ai" indicator key that the on and off subcommands
                            // below write.
                            ok(c, L.t("§7AI features: ", "§7KI-Funktionen: ") + (AhCharts.STORE.indicator("ai", true) ? L.t("§aon", "§aan") : L.t("§coff", "§caus")) + " §8(/ahc ai on|off)");
                            return 1;
                        })
                        .then(ClientCommands.literal("on").executes(c -> {
                            // One "ai" indicator key covers both buy pressure and strategy
                            // signals.
                            AhCharts.STORE.setIndicator("ai", true);
                            ok(c, L.t("§aAI features on (buy pressure + strategy signals).", "§aKI-Funktionen an (Buy Pressure + Strategie-Signale)."));
                            return 1;
                        }))
                        .then(ClientCommands.literal("off").executes(c -> {
                            AhCharts.STORE.setIndicator("ai", false);
                            ok(c, L.t("§eAI features off. Charts and normal indicators keep working.", "§eKI-Funktionen aus. Charts und normale Indikatoren laufen weiter."));
                            return 1;
                        })))
                // ---- market cache ----
                .then(ClientCommands.literal("market")
                        .executes(c -> {
                            // Prints a read-only summary of the market cache settings and points
                            // to the subcommands that change them.
                            Store st = AhCharts.STORE;
                            ok(c, L.t("§6Market cache: §f", "§6Markt-Cache: §f") + st.marketSize() + L.t(" items", " Items"));
                            ok(c, L.t("§7Always: §6$ investments §c⚔ PvP §d⚗ potions §e★ meta", "§7Immer: §6$ Investitionen §c⚔ PvP §d⚗ Tränke §e★ Meta"));
                            ok(c, L.t("§7Plus §7▲ top ", "§7Dazu §7▲ Top ") + st.marketTopN() + L.t(" other items worth at least §f", " andere Items ab §f") + Fmt.money(st.marketMinValue()) + L.t("§7 each", "§7 pro Stück"));
                            // Only the per-piece limit comes from the store. The 3× outlier rule
                            // appears here as fixed text.
                            ok(c, L.t("§7Troll filter: offers above §f", "§7Troll-Filter: Angebote über §f") + Fmt.money(st.maxUnitPrice()) + L.t("§7 ignored, outliers (3× off the usual price) need confirmation", "§7 ignoriert, Ausreißer (3× vom üblichen Preis) brauchen Bestätigung"));
                            ok(c, "§8/ahc market top <n> | min <price> | max <price> | clean");
                            return 1;
                        })
                        .then(ClientCommands.literal("top")
                                .then(ClientCommands.argument("n", IntegerArgumentType.integer(0, 1000))
                                        .executes(c -> {
                                            // Brigadier rejects values outside 0 to 1000 before
                                            // this runs. The reply reads the value back from the
                                            // store, so it shows what was actually kept.
                                            AhCharts.STORE.setMarketTopN(IntegerArgumentType.getInteger(c, "n"));
                                            ok(c, L.t("§aTop items kept: §f", "§aTop-Items behalten: §f") + AhCharts.STORE.marketTopN());
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("min")
                                .then(ClientCommands.argument("price", StringArgumentType.word())
                                        .executes(c -> {
                                            try {
                                                // Parsing and storing share one try block, so an
                                                // unreadable price stores nothing. The reply reads
                                                // the stored value back after it is set.
                                                AhCharts.STORE.setMarketMinValue(Fmt.parsePrice(StringArgumentType.getString(c, "price")));
                                                ok(c, L.t("§aMinimum price for top items: §f", "§aMindestpreis für Top-Items: §f") + Fmt.money(AhCharts.STORE.marketMinValue()));
                                                return 1;
                                            } catch (NumberFormatException e) {
                                                ok(c, L.t("§cCan't read price. Examples: 25k, 1m", "§cPreis nicht lesbar. Beispiele: 25k, 1m"));
                                                return 0;
                                            }
                                        })))
                        .then(ClientCommands.literal("max")
                                .then(ClientCommands.argument("price", StringArgumentType.word())
                                        .executes(c -> {
                                            try {
                                                // The same parse-then-store pattern as "min". The
                                                // value is a per-piece limit; offers above it are
                                                // treated as troll listings.
                                                AhCharts.STORE.setMaxUnitPrice(Fmt.parsePrice(StringArgumentType.getString(c, "price")));
                                                ok(c, L.t("§aOffers above §f", "§aAngebote über §f") + Fmt.money(AhCharts.STORE.maxUnitPrice()) + L.t("§a per piece are ignored as troll offers.", "§a pro Stück werden als Troll-Angebote ignoriert."));
                                                return 1;
                                            } catch (NumberFormatException e) {
                                                ok(c, L.t("§cCan't read price. Examples: 10b, 2b", "§cPreis nicht lesbar. Beispiele: 10b, 2b"));
                                                return 0;
                                            }
                                        })))
                        .then(ClientCommands.literal("clean").executes(c -> {
                            // clearMarketJunk returns how many items it removed, and that count is
                            // shown.
                            int n = AhCharts.STORE.clearMarketJunk();
                            ok(c, L.t("§aRemoved §f", "§aEntfernt: §f") + n + L.t("§a non-essential items.", "§a unwichtige Items."));
                            return 1;
                        })))
                // ---- config ----
                .then(ClientCommands.literal("ahtitle")
                        .executes(c -> {
                            // Lists the stored title words joined with ", ".
                            ok(c, L.t("§7AH is detected by: §f", "§7AH wird erkannt an: §f") + String.join(", ", AhCharts.STORE.ahTitles()));
                            return 1;
                        })
                        .then(ClientCommands.argument("word", StringArgumentType.greedyString())
                                .executes(c -> {
                                    // The word argument is greedy, so a phrase with spaces is
                                    // added as one entry. The reply then lists every title word
                                    // stored.
                                    AhCharts.STORE.addAhTitle(StringArgumentType.getString(c, "word"));
                                    ok(c, L.t("§aAH is now detected by: §f", "§aAH wird jetzt erkannt an: §f") + String.join(", ", AhCharts.STORE.ahTitles()));
                                    return 1;
                                }))));
    }

    /**
     * Prints one status page built from three sources: store settings, uploader counters (sent,
     * failed, queued, last status) and sync counters (pulls, imported points, errors, last
     * status). The token is shown only as "set" or "-", never its value. The player name goes
     * through String.valueOf, so a null name prints as "null" rather than throwing.
     */
    private static int serverStatus(CommandContext<FabricClientCommandSource> c) {
        var s = AhCharts.STORE;
        var u = AhCharts.UPLOADER;
        ok(c, L.t("§6Server (optional): ", "§6Server (optional): ") + (s.serverEnabled() ? L.t("§aon", "§aan") : L.t("§7off", "§7aus")));
        ok(c, "§7URL: §f" + s.serverUrl()
                + (s.usingCommunity() ? L.t(" §8(community server)", " §8(Community-Server)") : "")
                + " §7Token: " + (s.serverToken().isEmpty() ? "-" : L.t("set", "gesetzt")));
        ok(c, L.t("§7Sent: §f", "§7Gesendet: §f") + u.sent() + L.t(" §7Errors: §f", " §7Fehler: §f") + u.failed() + L.t(" §7Queue: §f", " §7Warteschlange: §f") + u.queued());
        ok(c, L.t("§7Last status: §f", "§7Letzter Status: §f") + u.lastStatus());
        ok(c, L.t("§7Leaderboard name: §f", "§7Name im Leaderboard: §f") + (s.anonymous() ? L.t("hidden (anonymous)", "versteckt (anonym)") : String.valueOf(AhCharts.playerName())));
        ServerSync sy = AhCharts.SYNC;
        ok(c, L.t("§7Loading from server: ", "§7Laden vom Server: ") + (s.serverPull() ? L.t("§aon", "§aan") : L.t("§7off", "§7aus")) + L.t(" §7Requests: §f", " §7Abfragen: §f") + sy.pulls() + L.t(" §7New points: §f", " §7Neue Punkte: §f") + sy.imported() + L.t(" §7Errors: §f", " §7Fehler: §f") + sy.errors());
        ok(c, L.t("§7Last load: §f", "§7Letztes Laden: §f") + sy.lastStatus());
        ok(c, L.t("§7Show uploads: ", "§7Uploads anzeigen: ") + (s.showUploads() ? L.t("§aon", "§aan") : L.t("§7off", "§7aus")) + " §8(/ahc server log)");
        ok(c, "§8/ahc server url <url> | token <token> | on | off | test | pull | log | show on|off | sync on|off | anonymous on|off | community");
        return 1;
    }

    /**
     * Lenient price parse used only by the demo branches. Unreadable text does not raise an error;
     * it falls back to the default. For example, "abc" gives 2,500,000 when that is the default
     * passed in.
     */
    private static double priceOr(String s, double def) {
        try { return Fmt.parsePrice(s); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Creates demo data under the given name with the given start price, then opens its chart.
     * "/ahc demo" alone uses the name "demo" and 2,500,000. "/ahc demo 1m" keeps the name "demo"
     * and uses the parsed price. "/ahc demo 1m my item" uses "my item". The "7 days" in the reply
     * is fixed text, not a value read back from the store.
     */
    private static int demo(CommandContext<FabricClientCommandSource> c, String name, double start) {
        AhCharts.STORE.addDemo(name, start);
        ok(c, L.t("§aTest data created: §f", "§aTestdaten erstellt: §f") + Store.key(name) + " §7(7 " + L.t("days", "Tage") + ", start " + Fmt.money(start) + "). "
                + L.t("Remove with §f/ahc untrack ", "Löschen mit §f/ahc untrack ") + Store.key(name));
        // The chart is opened by key through AhCharts.openLater instead of directly, and
        // Store.key(name) matches the key the reply tells the player to untrack.
        AhCharts.openLater(new ChartScreen(Store.key(name)));
        return 1;
    }

    /**
     * Builds the buy or sell branch; the boolean is saved in the trade as its direction. Arguments
     * come in the order amount (at least 1), price (one word), item (greedy). The price is parsed
     * before any ticker is added, so an unreadable price leaves no new ticker behind.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> trade(String name, boolean buy) {
        return ClientCommands.literal(name)
                .then(ClientCommands.argument("amount", IntegerArgumentType.integer(1))
                        .then(ClientCommands.argument("price", StringArgumentType.word())
                                .then(ClientCommands.argument("item", StringArgumentType.greedyString())
                                        .suggests(TICKERS)
                                        .executes(c -> {
                                            int qty = IntegerArgumentType.getInteger(c, "amount");
                                            // The item is normalised first so the hasTicker check
                                            // and the stored trade use the same key.
                                            String item = Store.key(StringArgumentType.getString(c, "item"));
                                            double price;
                                            try { price = Fmt.parsePrice(StringArgumentType.getString(c, "price")); }
                                            catch (NumberFormatException e) { ok(c, L.t("§cCan't read price. Examples: 250000, 250k, 1.5m, 2b", "§cPreis nicht lesbar. Beispiele: 250000, 250k, 1.5m, 2b")); return 0; }
                                            // An untracked item is tracked automatically. A
                                            // database match replaces the typed key with the
                                            // entry's key, so a trade typed as "dragon head" is
                                            // filed under whatever key the entry carries.
                                            if (!AhCharts.STORE.hasTicker(item)) {
                                                ItemDb.Entry best = ItemDb.best(item);
                                                if (best != null) {
                                                    AhCharts.STORE.addTicker(best.key, best.name, best.id, best.idOnly, null, best.variant);
                                                    item = Store.key(best.key);
                                                } else {
                                                    // With no database match, the typed text becomes a
                                                    // plain text ticker and the trade uses its key.
                                                    AhCharts.STORE.addTicker(item);
                                                }
                                            }
                                            // Records the trade stamped with the current time in
                                            // milliseconds. Price is the unit price.
                                            AhCharts.STORE.addTrade(new Data.Trade(item, System.currentTimeMillis(), buy, qty, price));
                                            // The total is price times amount. If "250k" reads as
                                            // 250,000, then "buy 3 250k …" reports a total of
                                            // 750,000.
                                            ok(c, (buy ? L.t("§aBought: ", "§aGekauft: ") : L.t("§aSold: ", "§aVerkauft: "))
                                                    + "§f" + qty + "x " + AhCharts.STORE.label(item) + " §7@ §e" + Fmt.money(price)
                                                    + " §7(" + L.t("total ", "gesamt ") + Fmt.money(price * qty) + ")");
                                            // Recomputes the position for this one item and prints
                                            // it, so the reply shows the new holding and its
                                            // profit.
                                            showPosition(c, Portfolio.compute(AhCharts.STORE, item));
                                            return 1;
                                        }))));
    }

    /**
     * Static help text. Each entry is sent as a separate chat line, and the method always returns
     * 1.
     */
    private static int help(CommandContext<FabricClientCommandSource> c) {
        String[] lines = {
                L.t("§6AH Charts §7– press §fJ§7 to open the window. Commands:", "§6AH Charts §7– Taste §fJ§7 öffnet das Fenster. Befehle:"),
                L.t("§e/ahc track <item> §7track an item, e.g. §fdragon head", "§e/ahc track <item> §7Item verfolgen, z.B. §fdragon head"),
                L.t("§7  Prices are collected when you open §f/ah§7 and flip through pages.", "§7  Preise werden gesammelt, wenn du §f/ah§7 öffnest und durchblätterst."),
                L.t("§e/ahc buy <amount> <price> <item> §7add a purchase (unit price: 250k, 1.5m)", "§e/ahc buy <menge> <preis> <item> §7Kauf eintragen (Stückpreis: 250k, 1.5m)"),
                L.t("§e/ahc sell <amount> <price> <item> §7add a sale", "§e/ahc sell <menge> <preis> <item> §7Verkauf eintragen"),
                L.t("§e/ahc portfolio §7profit / loss", "§e/ahc portfolio §7Gewinn/Verlust"),
                L.t("§e/ahc chart [item] §7open chart", "§e/ahc chart [item] §7Chart öffnen"),
                L.t("§e/ahc demo [startprice] [name] §7test data for the chart", "§e/ahc demo [startpreis] [name] §7Testdaten fürs Chart"),
                L.t("§e/ahc addprice <price> <item> §7add a price manually", "§e/ahc addprice <preis> <item> §7Preis von Hand eintragen"),
                "§e/ahc price <item> §7| §e/ahc untrack <item> §7| §e/ahc debug §7| §e/ahc ahtitle [word]",
                L.t("§e/ahc server §7optional: send AH data to your own server and load history from it", "§e/ahc server §7optional: AH-Daten an eigenen Server schicken und Verlauf davon laden"),
                L.t("§e/ahc ai on|off §7turn all AI features on/off", "§e/ahc ai on|off §7alle KI-Funktionen an/aus"),
                L.t("§e/ahc market §7what the automatic market cache keeps", "§e/ahc market §7was der automatische Markt-Cache speichert")
        };
        // Sends the lines in array order, so the header comes first.
        for (String l : lines) ok(c, l);
        return 1;
    }

    /**
     * Lists each position through showPosition and sums cost, value, open and realized profit
     * across all of them. With no positions it prints a hint and still returns 1.
     */
    private static int portfolio(CommandContext<FabricClientCommandSource> c) {
        List<Portfolio.Position> all = Portfolio.all(AhCharts.STORE);
        if (all.isEmpty()) {
            ok(c, L.t("§7No positions yet. Press §fJ§7 → Add purchase.", "§7Noch keine Positionen. Taste §fJ§7 → Kauf eintragen."));
            return 1;
        }
        // The total shown at the end is open plus realized. For example, open −5,000 and realized
        // 12,000 give a green, bold +7,000.
        double cost = 0, value = 0, unreal = 0, real = 0;
        ok(c, "§6── Portfolio ──");
        for (Portfolio.Position p : all) {
            showPosition(c, p);
            cost += p.cost;
            value += p.value();
            unreal += p.unrealized();
            real += p.realized;
        }
        ok(c, L.t("§6Total: §7invested ", "§6Gesamt: §7Einsatz ") + Fmt.money(cost) + L.t(", value ", ", Wert ") + Fmt.money(value)
                + L.t(", open ", ", offen ") + color(unreal) + Fmt.signed(unreal)
                + L.t("§7, realized ", "§7, realisiert ") + color(real) + Fmt.signed(real)
                + " §7→ " + color(unreal + real) + "§l" + Fmt.signed(unreal + real));
        return 1;
    }

    /**
     * Formats one position as a single chat line. Held pieces show quantity and average price. The
     * AH floor and open profit with its percentage appear only when the floor is above 0;
     * otherwise a hint asks the player to open /ah. A quantity of 0 or less shows "none left". The
     * realized part is added only when it is non-zero.
     */
    private static void showPosition(CommandContext<FabricClientCommandSource> c, Portfolio.Position p) {
        StringBuilder sb = new StringBuilder("§f").append(AhCharts.STORE.label(p.ticker)).append("§7: ");
        if (p.qty > 0) {
            sb.append(p.qty).append(L.t(" pcs, avg ", " Stk, Ø ")).append(Fmt.money(p.avg()));
            if (p.floor > 0) {
                sb.append(", AH ").append(Fmt.money(p.floor))
                        .append(" → ").append(color(p.unrealized())).append(Fmt.signed(p.unrealized()))
                        .append(" (").append(Fmt.pct(p.unrealizedPct())).append(")");
            } else {
                sb.append(L.t(", §8no AH price yet (open /ah)", ", §8noch kein AH-Preis (öffne /ah)"));
            }
        } else {
            sb.append(L.t("none left", "keine Stücke mehr"));
        }
        if (p.realized != 0) sb.append(L.t(" §7| realized ", " §7| realisiert ")).append(color(p.realized)).append(Fmt.signed(p.realized));
        ok(c, sb.toString());
    }

    /**
     * Chooses green for zero and any positive value, red for any negative value.
     */
    private static String color(double v) {
        return v >= 0 ? "§a" : "§c";
    }

    /**
     * A null item opens the chart with no preselected ticker. A named item must pass hasTicker on
     * the raw text, or the command prints an error and returns 0 without opening anything.
     */
    private static int openChart(CommandContext<FabricClientCommandSource> c, String item) {
        if (item != null && !AhCharts.STORE.hasTicker(item)) {
            ok(c, L.t("§cNot tracked: ", "§cNicht verfolgt: ") + item);
            return 0;
        }
        // Passes the normalised key, so the screen gets the same key form the store uses.
        AhCharts.openLater(new ChartScreen(item == null ? null : Store.key(item)));
        return 1;
    }

    /**
     * Every reply goes through here as an unstyled literal; its colours come only from the § codes
     * inside the text.
     */
    private static void ok(CommandContext<FabricClientCommandSource> c, String msg) {
        c.getSource().sendFeedback(Component.literal(msg));
    }
}
