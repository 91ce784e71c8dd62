/*
 * Registers one Brigadier command tree rooted at rpg_warehouse, with each handler a static method
 * that returns 1 on success and 0 on a reported failure. A player subcommand opens the caller's
 * own warehouse menu. An admin subtree opens other players' warehouses, changes their unlocked tab
 * counts, places warehouse chest blocks, pages through the audit log, runs database backups and
 * imports, and edits the currency groups held in ModConfig. Most admin handlers resolve a
 * GameProfile target, hand the storage work to DatabaseManager, report to the command source and
 * then write an audit entry. Currency edits change the shared ModConfig object in place, save it,
 * and push balances and config to every player through syncCurrenciesToAll.
 */
package com.galreria.storage.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.galreria.storage.block.WarehouseChestBlock;
import com.galreria.storage.config.ModConfig;
import com.galreria.storage.db.DatabaseManager;
import com.galreria.storage.inventory.WarehouseMenu;
import com.galreria.storage.network.ModPackets;
import com.galreria.storage.registry.ModRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no state of its own; every handler reads its inputs from the CommandContext and from the
 * shared ModConfig and DatabaseManager statics.
 */
public class WarehouseCommands {

    /**
     * Entry point called with the server's dispatcher; the whole tree is built once under the
     * single root literal rpg_warehouse.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(buildWarehouseCommand("rpg_warehouse"));
    }

    /**
     * Maps each literal path to a handler; the literal parameter is the root name, so the same
     * tree could be attached under another root. Integer arguments are bounded below at 1, so the
     * parser rejects page 0 or a currency value of 0 before any handler runs. Under currency, add
     * and remove are siblings: add takes a type string and a value, while remove takes no
     * arguments and works from the held item.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildWarehouseCommand(String literal) {
        // The requires predicate on the admin literal, called with 2, gates the whole admin
        // subtree, so no admin handler below repeats a permission check; audit-log with no page
        // argument runs as page 1.
        return Commands.m_82127_(literal)
                // /rpg_warehouse open
                .then(Commands.m_82127_("open").executes(WarehouseCommands::openSelfWarehouse))

                // /rpg_warehouse admin ...
                .then(Commands.m_82127_("admin").requires(src -> src.m_6761_(2))

                        // /rpg_warehouse admin check-player <target>
                        .then(Commands.m_82127_("check-player")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .executes(WarehouseCommands::adminCheckPlayer)))

                        // /rpg_warehouse admin tab-count <target>
                        .then(Commands.m_82127_("tab-count")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .executes(WarehouseCommands::adminTabCount)))

                        // /rpg_warehouse admin add-tab <target>
                        .then(Commands.m_82127_("add-tab")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .executes(WarehouseCommands::adminAddTab)))

                        // /rpg_warehouse admin remove-tab <target>
                        .then(Commands.m_82127_("remove-tab")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .executes(WarehouseCommands::adminRemoveTab)))

                        // /rpg_warehouse admin create-warehouse-chest
                        .then(Commands.m_82127_("create-warehouse-chest").executes(WarehouseCommands::adminCreateChest))
                        
                        // /rpg_warehouse admin audit-log [page]
                        .then(Commands.m_82127_("audit-log")
                                .executes(ctx -> adminAuditLog(ctx, 1))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> adminAuditLog(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                                
                        // /rpg_warehouse admin backup-complete-warehouse
                        .then(Commands.m_82127_("backup-complete-warehouse").executes(WarehouseCommands::adminBackupComplete))
                        
                        // /rpg_warehouse admin backup-player <target>
                        .then(Commands.m_82127_("backup-player")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .executes(WarehouseCommands::adminBackupPlayer)))
                        
                        // /rpg_warehouse admin import-player <target> <backup_file>
                        .then(Commands.m_82127_("import-player")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .then(Commands.m_82129_("backup_file", StringArgumentType.string())
                                                .executes(ctx -> adminImportPlayer(ctx, false)))))
                                                
                        // /rpg_warehouse admin force-import-player <target> <backup_file>
                        .then(Commands.m_82127_("force-import-player")
                                .then(Commands.m_82129_("target", GameProfileArgument.m_94584_())
                                        .then(Commands.m_82129_("backup_file", StringArgumentType.string())
                                                .executes(ctx -> adminImportPlayer(ctx, true)))))
                                                
                        // /rpg_warehouse admin remove-default-currency
                        .then(Commands.m_82127_("remove-default-currency").executes(WarehouseCommands::adminRemoveDefaultCurrency))

                        // /rpg_warehouse admin reload-config
                        .then(Commands.m_82127_("reload-config").executes(WarehouseCommands::adminReloadConfig))

                        // /rpg_warehouse admin currency add <type> <value> | currency remove
                        .then(Commands.m_82127_("currency")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("type", StringArgumentType.string())
                                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1))
                                                        .executes(WarehouseCommands::adminAddCurrency))))
                        .then(Commands.m_82127_("remove")
                                .executes(WarehouseCommands::adminRemoveCurrency)))
                );
    }

    /**
     * Opens the caller's own warehouse, keyed by the player's UUID from m_20148_ and labelled with
     * the m_6302_ name.
     */
    private static int openSelfWarehouse(CommandContext<CommandSourceStack> context) {
        ServerPlayer player;
        try {
            // A source that cannot supply a ServerPlayer throws here, and the throw is turned into
            // the only-players error instead of reaching the dispatcher.
            player = context.getSource().m_81375_();
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237115_("galreria.msg.only_players"));
            return 0;
        }

        // Refuses early while the database is not ready, so WarehouseMenu.open is reached only
        // once DatabaseManager reports ready.
        if (!DatabaseManager.isReady()) {
            context.getSource().m_81352_(Component.m_237115_("galreria.msg.db_not_ready"));
            return 0;
        }

        // A failure while opening is both reported to the caller with the exception message and
        // printed as a stack trace to the server log.
        try {
            WarehouseMenu.open(player, player.m_20148_(), player.m_6302_());
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.open_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }   
    }

    /**
     * Opens the target player's warehouse in the admin's own menu; the audit entry records
     * Checked/Edited for any open, whatever the admin then does in the menu.
     */
    private static int adminCheckPlayer(CommandContext<CommandSourceStack> context) {
        try {
            // Unlike openSelfWarehouse, a source without a player fails here into the generic
            // error_occurred message rather than the only-players one.
            ServerPlayer admin = context.getSource().m_81375_();
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            // A selector may match several profiles; only the first one returned by the iterator
            // is used and the rest are ignored, a rule shared by every target handler below.
            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            WarehouseMenu.open(admin, targetUuid, targetName);
            // The audit entry is written only after the menu opened without throwing, so a failed
            // open leaves no log line.
            DatabaseManager.logAudit(admin.m_6302_(), targetName, "Checked/Edited Warehouse");
            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.admin_check_success", targetName),
                    true);
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Read-only query of the target's unlocked tab count, which is still recorded in the audit log
     * together with the count.
     */
    private static int adminTabCount(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int count = DatabaseManager.getUnlockedTabs(targetUuid);

            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.tab_count", targetName, count),
                    true);
                    
            // When m_81373_() yields null the audit actor falls back to the literal Server; the
            // same fallback recurs in most admin handlers below.
            String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Queried tab count (Total: " + count + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Raises the target's unlocked tab count by exactly one, bounded above by ModConfig maxTabs.
     */
    private static int adminAddTab(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int current = DatabaseManager.getUnlockedTabs(targetUuid);
            int max = ModConfig.get().maxTabs;
            // The cap is inclusive: with maxTabs 5, a count of 4 becomes 5, while a count of 5 or
            // more is rejected and nothing is written.
            if (current >= max) {
                context.getSource().m_81352_(Component.m_237110_("galreria.msg.max_tabs", targetName, max));
                return 0;
            }

            // The new value comes from the count read above, so the stored value, the success
            // message and the audit text all show current + 1.
            DatabaseManager.setUnlockedTabs(targetUuid, current + 1);
            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.add_tab_success", targetName,
                    (current + 1)), true);
                    
            String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Added 1 tab (New total: " + (current + 1) + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Lowers the target's unlocked tab count by one, stopping at a floor of one tab.
     */
    private static int adminRemoveTab(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();

            int current = DatabaseManager.getUnlockedTabs(targetUuid);
            // A count of 2 becomes 1, while 1 or less is rejected without writing, so this command
            // never takes a player below one tab.
            if (current <= 1) {
                context.getSource().m_81352_(Component.m_237110_("galreria.msg.min_tabs", targetName));
                return 0;
            }

            DatabaseManager.setUnlockedTabs(targetUuid, current - 1);
            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.remove_tab_success", targetName,
                    (current - 1)), true);
                    
            String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
            DatabaseManager.logAudit(adminName, targetName, "Removed 1 tab (New total: " + (current - 1) + ")");
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Places a warehouse chest block at the admin's position, facing the admin's current
     * direction, so it needs a player source for both values.
     */
    private static int adminCreateChest(CommandContext<CommandSourceStack> context) {
        ServerPlayer admin;
        try {
            admin = context.getSource().m_81375_();
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237115_("galreria.msg.only_players"));
            return 0;
        }

        try {
            // Position from m_20183_ and direction from m_6350_ are read once and reused for the
            // block state, the chat message and the audit text, so all three agree.
            BlockPos pos = admin.m_20183_();
            Direction facing = admin.m_6350_();

            // Starts from the block's default state and overrides only FACING, so every other
            // property keeps its default.
            BlockState state = ModRegistry.WAREHOUSE_CHEST.get().m_49966_()
                    .m_61124_(WarehouseChestBlock.FACING, facing);
            admin.m_9236_().m_7731_(pos, state, 3);

            context.getSource().m_288197_(
                    () -> Component.m_237110_("galreria.msg.chest_create_success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), facing.name()),
                    true);
                    
            String adminName = admin.m_6302_();
            // A chest placement has no player target, so N/A fills that column and the coordinates
            // go into the action text.
            DatabaseManager.logAudit(adminName, "N/A", "Created Warehouse Chest at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.chest_create_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Shows one page of the audit log at ten entries per page, numbered from 1 as the argument
     * bound enforces; there is no try block, so a DatabaseManager exception propagates to the
     * dispatcher.
     */
    private static int adminAuditLog(CommandContext<CommandSourceStack> context, int page) {
        List<String> logs = DatabaseManager.getAuditLogs(page, 10);
        
        // A page past the end is not treated as an error: it replies with the no-logs message and
        // still returns 1.
        if (logs.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.audit_no_logs", page), false);
            return 1;
        }
        
        context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.audit_header", page), false);
        for (String log : logs) {
            // Each entry is sent as its own literal, untranslated chat line below the translated
            // header; this handler passes false to m_288197_ where the mutating handlers pass
            // true.
            context.getSource().m_288197_(() -> Component.m_237113_(log), false);
        }
        return 1;
    }

    /**
     * Backs up the whole database under a name built from the current server time, and audits the
     * action only when DatabaseManager reports success.
     */
    private static int adminBackupComplete(CommandContext<CommandSourceStack> context) {
        // The stamp runs year, month, day, then hour, minute, second in the JVM default time zone,
        // so stamps sort in time order as plain strings.
        String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // Success comes back as a bare boolean, so no exception detail reaches the caller on
        // failure.
        boolean success = DatabaseManager.backupCompleteDatabase(serverTime);
        
        if (success) {
            context.getSource().m_288197_(() -> Component.m_237115_("galreria.msg.backup_db_success"), true);
            String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
            DatabaseManager.logAudit(adminName, "SYSTEM", "Backup Complete Database");
            return 1;
        } else {
            context.getSource().m_81352_(Component.m_237115_("galreria.msg.backup_db_fail"));
            return 0;
        }
    }

    /**
     * Backs up one player's warehouse, passing both UUID and name plus a fresh stamp in the same
     * format as the full backup.
     */
    private static int adminBackupPlayer(CommandContext<CommandSourceStack> context) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();
            String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            
            // On false the caller sees only the generic failure message, and no audit entry is
            // written.
            boolean success = DatabaseManager.backupPlayerWarehouse(targetUuid, targetName, serverTime);
            
            if (success) {
                context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.backup_player_success", targetName), true);
                String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
                DatabaseManager.logAudit(adminName, targetName, "Backup Player Warehouse");
                return 1;
            } else {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.backup_player_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }

    /**
     * Shared handler for import-player and force-import-player; the force flag goes straight to
     * DatabaseManager and is recorded as FORCED or NORMAL in the audit text.
     */
    private static int adminImportPlayer(CommandContext<CommandSourceStack> context, boolean force) {
        try {
            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.player_not_found"));
                return 0;
            }

            GameProfile targetProfile = profiles.iterator().next();
            UUID targetUuid = targetProfile.getId();
            String targetName = targetProfile.getName();
            // The argument is a Brigadier string, so a single word works bare while a file name
            // containing spaces must be quoted.
            String fileName = StringArgumentType.getString(context, "backup_file");
            
            // The name is resolved inside the Player Warehouse Backups directory, which is itself
            // relative to the process working directory.
            File backupDir = new File("Player Warehouse Backups");
            File backupFile = new File(backupDir, fileName);
            
            // The result is a status string: SUCCESS and UUID_MISMATCH each get their own message,
            // and any other value is passed to the caller as the failure reason.
            String result = DatabaseManager.importPlayerWarehouse(targetUuid, backupFile, force);
            
            if (result.equals("SUCCESS")) {
                context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.import_player_success", targetName), true);
                String adminName = context.getSource().m_81373_() != null ? context.getSource().m_81373_().m_6302_() : "Server";
                DatabaseManager.logAudit(adminName, targetName, "Import Player Warehouse (" + (force ? "FORCED" : "NORMAL") + ")");
                return 1;
            } else if (result.equals("UUID_MISMATCH")) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.uuid_mismatch"));
                return 0;
            } else {
                context.getSource().m_81352_(Component.m_237110_("galreria.msg.import_player_fail", result));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Turns off the built-in currency defaults and strips their denominations from the c, m and e
     * groups, then saves the config and resyncs all players.
     */
    private static int adminRemoveDefaultCurrency(CommandContext<CommandSourceStack> context) {
        ModConfig config = ModConfig.get();
        config.useDefaultCurrencies = false;
        
        // Remove the built-in default denominations
        removeDenom(config, "c", "minecraft:emerald");
        removeDenom(config, "c", "minecraft:copper_ingot");
        removeDenom(config, "c", "minecraft:iron_ingot");
        removeDenom(config, "c", "minecraft:gold_ingot");
        removeDenom(config, "c", "minecraft:diamond");
        removeDenom(config, "c", "minecraft:netherite_scrap");
        removeDenom(config, "c", "minecraft:netherite_ingot");
        
        // If lapis is the last denomination left in m, removeDenom deletes the m group as well;
        // the same holds for redstone in e.
        removeDenom(config, "m", "minecraft:lapis_lazuli");
        removeDenom(config, "e", "minecraft:redstone");
        
        // Saving precedes the sync, and the method returns 1 even when none of these items were
        // present; unlike most admin handlers it writes no audit entry.
        ModConfig.save();
        syncCurrenciesToAll(context);
        context.getSource().m_288197_(() -> Component.m_237115_("galreria.msg.remove_default_currency_success"), true);
        return 1;
    }
    
    /**
     * Removes every denomination whose item equals itemId from the named group and deletes the
     * group once it has none left; a group name not in the map is a no-op.
     */
    private static void removeDenom(ModConfig config, String groupName, String itemId) {
        ModConfig.CurrencyGroup group = config.currencyGroups.get(groupName);
        if (group != null) {
            group.denominations.removeIf(d -> d.item.equals(itemId));
            if (group.denominations.isEmpty()) {
                config.currencyGroups.remove(groupName);
            }
        }
    }

    /**
     * Registers the item in the admin's main hand as a currency denomination of the given value in
     * group type.
     */
    private static int adminAddCurrency(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer admin = context.getSource().m_81375_();
            ItemStack stack = admin.m_21205_();
            
            // An empty hand is rejected before any config change, so nothing is saved or synced.
            if (stack.m_41619_()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.must_hold_item_add"));
                return 0;
            }
            
            String type = StringArgumentType.getString(context, "type");
            int value = IntegerArgumentType.getInteger(context, "value");
            
            // The stored key is only the item's registry id string, so the stack's count, custom
            // name and other data are not recorded.
            String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
            
            ModConfig config = ModConfig.get();
            // Remove from any existing group first to prevent duplicates
            for (ModConfig.CurrencyGroup g : config.currencyGroups.values()) {
                g.denominations.removeIf(d -> d.item.equals(itemId));
            }
            
            // An unknown type name creates a new empty group. Example: holding a diamond, currency
            // add c 500 first strips diamond from every group, then appends a 500 denomination for
            // it to c, creating c if absent.
            ModConfig.CurrencyGroup group = config.currencyGroups.computeIfAbsent(type, k -> new ModConfig.CurrencyGroup());
            group.denominations.add(new ModConfig.CurrencyDenomination(itemId, value));
            // Save then sync, the same order as the other currency commands, so a save failure is
            // reported before any player is updated.
            ModConfig.save();
            syncCurrenciesToAll(context);
            
            // The message uses the held stack's display name from m_41786_, while the config keeps
            // only the id.
            context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.add_currency_success", stack.m_41786_(), type, value), true);
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Removes the held item from every currency group that lists it, not just one, and deletes any
     * group this removal leaves empty.
     */
    private static int adminRemoveCurrency(CommandContext<CommandSourceStack> context) {
        try {
            ServerPlayer admin = context.getSource().m_81375_();
            ItemStack stack = admin.m_21205_();
            
            if (stack.m_41619_()) {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.must_hold_item_remove"));
                return 0;
            }
            
            String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
            ModConfig config = ModConfig.get();
            boolean removed = false;
            
            // Iterate over a copy so empty groups can be removed from the map
            for (Map.Entry<String, ModConfig.CurrencyGroup> entry : new HashSet<>(config.currencyGroups.entrySet())) {
                ModConfig.CurrencyGroup group = entry.getValue();
                
                // removeIf reports whether anything matched, so groups that never held the item
                // are left alone even if they are already empty.
                boolean matches = group.denominations.removeIf(d -> d.item.equals(itemId));
                
                if (matches) {
                    removed = true;
                    if (group.denominations.isEmpty()) {
                        config.currencyGroups.remove(entry.getKey());
                    }
                }
            }
            
            // Only a real removal saves and resyncs; an item found in no group returns 0 with the
            // not-a-currency message and no save.
            if (removed) {
                ModConfig.save();
                syncCurrenciesToAll(context);
                context.getSource().m_288197_(() -> Component.m_237110_("galreria.msg.remove_currency_success", stack.m_41786_()), true);
                return 1;
            } else {
                context.getSource().m_81352_(Component.m_237115_("galreria.msg.item_not_currency"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237110_("galreria.msg.error_occurred", e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Sends each ServerPlayer from the source's server player list their currency balances, then
     * the config; every currency change and the reload call it after updating ModConfig.
     */
    private static void syncCurrenciesToAll(CommandContext<CommandSourceStack> context) {
        try {
            for (ServerPlayer player : context.getSource().m_81377_().m_6846_().m_11314_()) {
                ModPackets.sendCurrencyBalances(player);
                ModPackets.sendConfigSync(player);
            }
        } catch (Exception e) {
            // Sync failures are ignored
        }
    }

    /**
     * Reloads ModConfig through load() and then resyncs every player, so clients receive the
     * reloaded values.
     */
    private static int adminReloadConfig(CommandContext<CommandSourceStack> context) {
        try {
            ModConfig.load();
            syncCurrenciesToAll(context);
            // Unlike the other handlers, these messages are fixed English text with § colour
            // codes, green here and red on failure, instead of translation keys.
            context.getSource().m_288197_(() -> Component.m_237113_("§aConfig reloaded successfully and currencies synced to all players!"), true);
            return 1;
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237113_("§cFailed to reload config: " + e.getMessage()));
            return 0;
        }
    }
}
