/*
 * Builds Bukkit item stacks for GUI use by setting an optional colour-translated display name and
 * a lore list. The many overloads fill defaults (amount 1, data 0, no lore) and all end in one of
 * the three full builders. Names are compared against a value from decrypt, which runs a lazily
 * linked call site that is cached in a shared volatile field.
 */
package cc.ghast.memecheat.api.utils.gui;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import cc.ghast.memecheat.api.utils.chat.Chat;
import unnamed.BrownieProtect_V2__u16a8____u1ee7;

public class ItemBuilder {

    private static volatile CallSite decryptSite;

    public static ItemStack buildItem(Material material, String displayName, int amount, byte data, String... lore) {
        ItemStack itemStack = new ItemStack(material, amount, data);
        ItemMeta meta = itemStack.getItemMeta();
        // The name is set only when it differs from the value decrypt returns here. The no-name
        // overloads pass that same value, so their items keep the material's default name. A null
        // displayName throws NullPointerException.
        if (!displayName.equals(decrypt(decrypt("")))) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        }
        List<String> lores = new ArrayList<>();
        // Each line goes through Chat.translate in order. Empty lore still sets an empty list, and
        // a null array or element fails.
        for(String line : lore) {
            lores.add(Chat.translate(line));
        }
        meta.setLore(lores);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack buildItem(Material material, String displayName, int amount, byte data, List<String> list) {
        ItemStack itemStack = new ItemStack(material, amount, data);
        ItemMeta meta = itemStack.getItemMeta();
        // This uses the same name rule as the varargs builder, but the lore comes from a List that
        // is only read, never kept or changed.
        if (!displayName.equals(decrypt(decrypt("")))) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        }
        List<String> lore = new ArrayList<>();
        for(String line : list) {
            lore.add(Chat.translate(line));
        }
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack buildItem(Material material, String displayName, int amount, String... lore) {
        // This builder uses the two-argument ItemStack constructor, so no data value is set.
        ItemStack itemStack = new ItemStack(material, amount);
        ItemMeta meta = itemStack.getItemMeta();
        if (!displayName.equals(decrypt(decrypt("")))) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        }
        List<String> lores = new ArrayList<>();
        for(String line : lore) {
            lores.add(Chat.translate(line));
        }
        meta.setLore(lores);
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    public static ItemStack buildItem(Material material, String displayName, String... lore) {
        // This passes amount 1 and data 0 to the full varargs builder.
        return buildItem(material, displayName, 1, (byte) 0, lore);
    }

    public static ItemStack buildItem(Material material) {
        // The name comes from the same decrypt value that the full builder skips, so the item has
        // only an empty lore list.
        return buildItem(material, decrypt(decrypt("")), 1, (byte) 0, new String[0]);
    }

    public static ItemStack buildItem(Material material, String displayName) {
        return buildItem(material, displayName, 1, (byte) 0, new String[0]);
    }

    public static ItemStack buildItem(Material material, String displayName, byte data) {
        return buildItem(material, displayName, 1, data, new String[0]);
    }

    public static ItemStack buildItem(Material material, String displayName, int amount) {
        return buildItem(material, displayName, amount, (byte) 0, new String[0]);
    }

    public static ItemStack buildItem(Material material, int amount) {
        return buildItem(material, decrypt(decrypt("")), amount, (byte) 0, new String[0]);
    }

    public static ItemStack buildItem(Material material, byte data) {
        return buildItem(material, decrypt(decrypt("")), 1, data, new String[0]);
    }

    /**
     * The int comes before the String here, which keeps this signature apart from
     * buildItem(Material, String, int).
     */
    public static ItemStack buildItem(Material material, int amount, String displayName) {
        return buildItem(material, displayName, amount, (byte) 0, new String[0]);
    }

    // Protected strings are resolved at run time through the protector's bootstrap method
    private static String decrypt(String value) {
        try {
            // invokeExact needs the exact (String)String type, which decryptSite checks before it
            // caches the site.
            return (String) decryptSite().getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any Throwable unchanged without declaring it.
            throw ItemBuilder.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private static CallSite decryptSite() {
        // A volatile read lets later calls skip the bootstrap. Threads that race on the first call
        // may each run it, and the last write is the one kept.
        CallSite site = decryptSite;
        if (site != null) {
            return site;
        }
        MethodType type = MethodType.methodType(String.class, String.class);
        MethodHandle bootstrap;
        try {
            bootstrap = MethodHandles.lookup().findStatic(BrownieProtect_V2__u16a8____u1ee7.class, "bootstrap",
                    MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class,
                            Object.class, Object.class, Object.class, Object.class, Object.class, Object.class));
        } catch (ReflectiveOperationException thrown) {
            throw linkageFailure(thrown);
        }
        try {
            // The bootstrap gets a lookup, a name, the wanted type and eight further fixed
            // arguments, mirroring an invokedynamic link.
            Object made = bootstrap.invokeWithArguments(MethodHandles.lookup(), "", type, "", "", "", "", "",
                    "(Ljava/lang/String;)Ljava/lang/String;", "");
            // A result that is not a CallSite, or whose target type differs, becomes a
            // BootstrapMethodError through the Throwable catch below.
            if (!(made instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(type)) {
                throw new WrongMethodTypeException();
            }
            site = (CallSite) made;
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
        decryptSite = site;
        return site;
    }

    private static LinkageError linkageFailure(ReflectiveOperationException thrown) {
        // Reflective failures become the matching LinkageError. A LinkageError cause is returned
        // as-is, IllegalAccessException maps to IllegalAccessError, NoSuchMethodException maps to
        // NoSuchMethodError, and anything else maps to IncompatibleClassChangeError.
        if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
        }
        // The cause is the underlying cause when there is one, otherwise the reflective exception
        // itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked exceptions escape undeclared. The RuntimeException
        // return type only lets callers write throw, since the method never returns.
        throw (T) thrown;
    }
}
