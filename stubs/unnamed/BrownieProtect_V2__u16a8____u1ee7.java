/*
 * Stand-in for the protector's bootstrap, whose own code can't be had: it links each call site of the
 * plug-in at run time. A site that names an owner is linked to that method for real; a site with no owner
 * is a hidden string, and its text is handed back unchanged (nothing is decoded).
 */
package unnamed;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class BrownieProtect_V2__u16a8____u1ee7 {

    private BrownieProtect_V2__u16a8____u1ee7() {
    }

    // Called as (caller's lookup, name, call-site type, three opcode digits, owner, method, descriptor, extra)
    public static Object bootstrap(Object lookup, Object name, Object type, Object digit1, Object digit2,
                                   Object digit3, Object owner, Object method, Object descriptor, Object extra)
            throws ReflectiveOperationException {
        MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
        MethodType siteType = (MethodType) type;
        if (((String) owner).isEmpty()) {
            return new ConstantCallSite(MethodHandles.identity(String.class).asType(siteType));
        }
        ClassLoader loader = caller.lookupClass().getClassLoader();
        Class<?> ownerClass = Class.forName((String) owner, false, loader);
        String opcode = "" + digit1 + digit2 + digit3;
        String desc = (String) descriptor;
        MethodHandle target;
        if (opcode.isEmpty() || desc.isEmpty()) {
            target = caller.unreflect(find(ownerClass, (String) method, desc, siteType, loader));
        } else {
            MethodType methodType = MethodType.fromMethodDescriptorString(desc, loader);
            target = opcode.equals("184") ? caller.findStatic(ownerClass, (String) method, methodType)
                    : caller.findVirtual(ownerClass, (String) method, methodType);
        }
        return new ConstantCallSite(target.asFixedArity().asType(siteType));
    }

    // Tells a static method from a virtual one by the owner's methods: a virtual one takes the receiver first
    private static Method find(Class<?> owner, String name, String descriptor, MethodType siteType, ClassLoader loader)
            throws NoSuchMethodException {
        MethodType wanted = descriptor.isEmpty() ? null : MethodType.fromMethodDescriptorString(descriptor, loader);
        for (Method candidate : owner.getMethods()) {
            boolean isStatic = Modifier.isStatic(candidate.getModifiers());
            if (!candidate.getName().equals(name) || (!isStatic && siteType.parameterCount() == 0)) {
                continue;
            }
            MethodType arguments = isStatic ? siteType : siteType.dropParameterTypes(0, 1);
            boolean matches = wanted == null
                    ? Arrays.asList(candidate.getParameterTypes()).equals(arguments.parameterList())
                    : wanted.equals(MethodType.methodType(candidate.getReturnType(), candidate.getParameterTypes()));
            if (matches) {
                return candidate;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + siteType);
    }
}
