/*
 * Checks each ItemBuilder.buildItem form: '&' codes in name and lore become '§' codes while plain
 * text stays as is, the amount defaults to 1, and a data byte becomes the durability, which
 * otherwise is 0.
 */
package cc.ghast.memecheat.api.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemBuilderTest {

    /**
     * Durability carries the data value; with no lore arguments the expected lore is an empty
     * list, not null.
     */
    private static void assertItem(ItemStack item, Material material, int amount, int data, String name, String... lore) {
        assertEquals(material, item.getType());
        assertEquals(amount, item.getAmount());
        assertEquals(data, item.getDurability());
        assertEquals(name, item.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList(lore), item.getItemMeta().getLore());
    }

    @Test
    void eachFormBuildsTheItemWithTranslatedNameAndLore() {
        List<String> lore = Arrays.asList("&7Checks: &a1", "plain");
        assertItem(ItemBuilder.buildItem(Material.STAINED_GLASS_PANE, "&cAlerts", 3, (byte) 14, lore),
                Material.STAINED_GLASS_PANE, 3, 14, "\u00a7cAlerts", "\u00a77Checks: \u00a7a1", "plain");
        assertItem(ItemBuilder.buildItem(Material.BOOK, "&eLogs", 2, "&8line"),
                Material.BOOK, 2, 0, "\u00a7eLogs", "\u00a78line");
        assertItem(ItemBuilder.buildItem(Material.DIAMOND_SWORD, 5, "&bKillAura"),
                Material.DIAMOND_SWORD, 5, 0, "\u00a7bKillAura");
        // A form given only a data byte, or an empty name string, leaves the display name null.
        assertItem(ItemBuilder.buildItem(Material.BOOK, (byte) 3), Material.BOOK, 1, 3, null);
        assertItem(ItemBuilder.buildItem(Material.BOOK, ""), Material.BOOK, 1, 0, null);
    }
}
