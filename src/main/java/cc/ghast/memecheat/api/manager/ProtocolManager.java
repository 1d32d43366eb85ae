/*
 * Registers a ProtocolLib packet listener and builds an event adapter when a ProtocolManager is
 * constructed. Both ProtocolLib calls, getProtocolManager and addPacketListener, go through call
 * sites produced by a bootstrap handle found on BrownieProtect_V2__u16a8____u1ee7 rather than
 * direct calls. Each call site, and the bootstrap handle itself, is resolved on first use and kept
 * in a fixed slot of Linkage.cells: slot 0 for the listener call, 1 for the bootstrap handle and 2
 * for the manager lookup. A linkage failure is kept in its slot too, and every later use rethrows
 * it.
 */
package cc.ghast.memecheat.api.manager;

import cc.ghast.memecheat.api.packet.EventAdapterListener;
import cc.ghast.memecheat.api.packet.PacketAdapterListener;

import com.comphenix.protocol.events.PacketListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import unnamed.BrownieProtect_V2__u16a8____u1ee7;

public class ProtocolManager extends Manager{

    private EventAdapterListener eventAdapterListener;

    public ProtocolManager(){
        // The manager lookup runs first and its result is handed on as a plain Object. If either
        // linkage failed, the cached LinkageError leaves the constructor and eventAdapterListener
        // is never assigned.
        this.addPacketListener(getProtocolManager(), new PacketAdapterListener(memeCheat));
        eventAdapterListener = new EventAdapterListener(memeCheat);
    }

    public EventAdapterListener getEventAdapterListener() {
        return eventAdapterListener;
    }

    private static void addPacketListener(Object protocolManager, PacketListener listener) {
        // A null slot means this call site has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site's target must have exactly the type (Object, PacketListener)void,
                // because site compares it with addListenerType and invokeExact below demands that
                // exact type. A failure inside bootstrap() is caught here as well.
                linked = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", addListenerType(), "1", "8", "5", "com.comphenix.protocol.ProtocolManager", "addPacketListener", "(Lcom/comphenix/protocol/events/PacketListener;)V", ""), null);
            } catch (LinkageError error) {
                // The failure is cached, so later calls rethrow the same error without linking
                // again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(protocolManager, listener);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, so callers see the target's own
            // exception, even a checked one.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrap() {
        Linkage value = Linkage.cells.get(1);
        if (value == null) {
            try {
                // The bootstrap takes ten Object parameters: the lookup, the name, the MethodType
                // and the seven string arguments that site passes through.
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(BrownieProtect_V2__u16a8____u1ee7.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                // Reflective failures are turned into matching LinkageErrors, so slot 1 holds
                // either a handle or a LinkageError.
                value = Linkage.keep(1, null, Linkage.failure(thrown));
            } catch (LinkageError error) {
                value = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) value.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType addListenerType() {
        return MethodType.methodType(void.class, Object.class, PacketListener.class);
    }

    private static com.comphenix.protocol.ProtocolManager getProtocolManager() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getManagerType(), "1", "8", "4", "com.comphenix.protocol.ProtocolLibrary", "getProtocolManager", "()Lcom/comphenix/protocol/ProtocolManager;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The target must have exactly the type ()ProtocolManager given by getManagerType, or
            // invokeExact fails.
            return (com.comphenix.protocol.ProtocolManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getManagerType() {
        return MethodType.methodType(com.comphenix.protocol.ProtocolManager.class);
    }

    // Caches each lazily linked call site or handle (or its linkage error) in a fixed slot
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry stored. A thread that loses the race reads
            // back the winner's entry, so all callers share one call site or one error.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // A stored error is rethrown on every access, not only the first.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Errors from the bootstrap pass through as they are. Any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object obj = handle.invokeWithArguments(args);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, and a target of any other type is rejected.
                if (!((CallSite) obj).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // The handle's first parameter must be a Lookup and it must take at least two
                // parameters. The result is then passed through identity on the class in args[2],
                // which casts it to that type.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A wrapped LinkageError, such as a failed class initialization, is returned directly.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // The default is IncompatibleClassChangeError, and the checks below narrow it. For
            // example, a NoSuchMethodException becomes a NoSuchMethodError with the same message.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <E extends Throwable> RuntimeException pass(Throwable thrown) throws E {
            // The cast to the inferred E lets any throwable escape without being declared. The
            // RuntimeException return type lets callers write throw pass(...) so the compiler sees
            // the path end.
            throw (E) thrown;
        }
    }

}
