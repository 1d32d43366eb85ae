/*
 * Flags suspicious rotation on each player move: handle takes the absolute pitch and yaw change
 * between the event's from and to locations, scales the current and previous pitch change by 2^24,
 * and passes them with 16384 to MathUtil.gcd. Moves that pass the yaw, pitch and gcd test raise
 * the vl counter and push the yaw change into a rolling list of at most 20 entries, while other
 * moves lower vl by one. Once vl passes 20, a list average above 11 sends a verbose report, and
 * anything else clears the list and resets vl. Most calls go through a private static wrapper.
 * Each wrapper links a CallSite once through the bootstrap handle, caches it or its LinkageError
 * in a Linkage cell indexed 0 to 39, and then calls its target with invokeExact.
 */
package cc.ghast.memecheat.impl.checks.combat.killaura;

import cc.ghast.memecheat.api.check.Check;
import cc.ghast.memecheat.api.check.CheckType;
import cc.ghast.memecheat.api.data.PlayerData;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerMoveEvent;

import unnamed.BrownieProtect_V2__u16a8____u1ee7;

/**
 * The constructor gives Check three strings plus CheckType.COMBAT. Each string comes from passing
 * an empty string through a decryptTextNKey wrapper and then through its decryptTextN wrapper. The
 * scoring state (vl, previous, previousYaws) belongs to each instance, while the Linkage cells are
 * static and shared by every instance.
 */
public class KillAuraA extends Check {
    /**
     * Running score. It gains 1 on each qualifying move and loses 1 on other moves only while
     * above zero, so starting from 0 it never goes negative. It is set back to 0 when the average
     * test fails.
     */
    private double vl;
    public KillAuraA() {
        // Field initializers such as multiplier run only after this super call returns, so these
        // arguments cannot use them. Each wrapper links on its first use, so building the first
        // instance also links cell 1 and cells 2 through 7.
        super(decryptText1(decryptText1Key("")),
                decryptText2(decryptText2Key("")),
                decryptText3(decryptText3Key("")), CheckType.COMBAT);
    }

    /**
     * 2^24 = 16777216, computed through the pow wrapper (cell 0) each time an instance is created.
     * After truncation to long, scaling by it turns a pitch change of 0.5 into 8388608 and 0.25
     * into 4194304.
     */
    private double multiplier = pow(2.0, 24.0);
    /**
     * Pitch change from the previous call. It is 0 before the first call, so the first gcd input b
     * is 0.
     */
    private float previous;
    /**
     * Yaw changes of qualifying moves only, oldest first, never more than 20 entries between
     * calls.
     */
    private List<Float> previousYaws = new ArrayList<>();

    /**
     * Each call reads what the previous call left in previous and previousYaws, so calls for one
     * instance must arrive in event order for the scores to mean anything.
     */
    @Override
    public void handle(PlayerData data, PlayerMoveEvent e){
        // getTo and getFrom take Object, so the event is passed without a cast. They resolve their
        // own cells, 8 and 9.
        Location to = getTo(e);
        Location from = getFrom(e);

        // Both are plain absolute differences of the Bukkit float angles. For example, a yaw going
        // from 10 to 12.5 gives yawChange 2.5.
        float pitchChange = absPitchChange(getToPitch(to) - getFromPitch(from)),
                yawChange = absYawChange(getToYaw(to) - getFromYaw(from));
        // The cast to long truncates toward zero. 0.1f is stored as 13421773/2^27, so times 2^24
        // it is 1677721.625, kept as 1677721. Both inputs are non-negative because each passed
        // through abs, either now or on the previous call.
        long a = (long) (pitchChange * multiplier),
                b = (long) (previous * multiplier),
                gcd = gcd(16384L, a, b);

        // All three conditions must hold: yaw change above 0.9, a pitch change above zero, and a
        // MathUtil.gcd result below 131072 (2^17). A move with no pitch change never qualifies and
        // so only lowers vl.
        if(yawChange > 0.9 && pitchChange > 0 && gcd < 131072){
            // boxFloat goes through Float.valueOf so that addToList receives an Object. The
            // boolean returned by the add is discarded.
            addToList(previousYaws, boxFloat(yawChange));
            // Trimming happens after the add, so the list holds 21 entries only briefly, and
            // remove(0) drops the oldest. size and remove are called directly, not through a cell.
            if (previousYaws.size() > 20)
                previousYaws.remove(0);
            // Because of the pre-increment, the average test first runs on the move that lifts vl
            // to 21. Reaching 21 from 0 takes at least 21 qualifying moves since the last reset,
            // each adding one entry. So the list is full at 20 whenever the test runs. The test
            // repeats on every later qualifying move while vl stays above 20.
            if(++vl > 20){
                // The comparison is strict against the value MathUtil.averageFloat returns for the
                // list (cell 19): a result of 12 passes, while exactly 11 does not.
                if(averageYaws(previousYaws) > 11f){
                    // Builds one report string through nested append wrappers. From the innermost
                    // outward it appends a first text, yawChange, a second text, pitchChange, a
                    // third text, gcd, a fourth text, and a fresh list average from cell 38.
                    // buildText turns the builder into a String, which is sent with this check as
                    // a one-element array. vl is not reset here, so each further qualifying move
                    // with a high average sends another report.
                    verbose(this, data, new String[]{buildText(appendAverageYaws(appendText4(appendGcd(appendText3(appendPitchChange(appendText2(appendYawChange(appendText1(new StringBuilder(), decryptText4(decryptText4Key(""))),
                            yawChange), decryptText5(decryptText5Key(""))),
                            pitchChange), decryptText6(decryptText6Key(""))),
                            gcd), decryptText7(decryptText7Key(""))),
                            averageYawsForVerbose(previousYaws)))});
                } else {
                    // A low average ends the streak. Clearing the list and zeroing vl means at
                    // least 21 new qualifying moves before the next average test.
                    clearYaws(previousYaws);
                    vl = 0;
                }
            }
        } else if(vl > 0)
            --vl;
        // Updated on every move, qualifying or not, so the next call's b always comes from the
        // immediately preceding move.
        previous = pitchChange;
    }

    /**
     * Wrapper for Math.pow, linked in cell 0. The first call links the site through bootstrap. If
     * two threads race, keep lets only the first stored Linkage win and both use it. A
     * LinkageError from linking is stored as well, so later calls rethrow that same error without
     * trying to link again.
     */
    private static double pow(double base, double exponent) {
        Linkage linked = Linkage.cells.get(0);
        // null means no link attempt has been made yet. A stored failure is non-null, so this
        // branch is skipped from then on.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        doublePairType(), "", "", "", "java.lang.Math", "pow", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact compares the call's static types, two doubles returning double, against
            // the target type that site already checked. Changing the cast or the argument types
            // would throw WrongMethodTypeException.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(base, exponent);
        } catch (Throwable e) {
            // pass rethrows the original Throwable unchanged, checked or not. The throw keyword is
            // there only so the compiler sees the method end.
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up the static method named bootstrap, with ten Object parameters and an Object result,
     * on the imported bootstrap class. It caches the handle itself, not a CallSite, in cell 1.
     * Every other wrapper calls this inside its linking try block. So a failure stored here is
     * thrown from get and is then also caught and cached by that wrapper's LinkageError handler.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(BrownieProtect_V2__u16a8____u1ee7.class,
                        "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports a missing or inaccessible method as a
                // ReflectiveOperationException. failure converts it into the matching LinkageError
                // so it can be cached and rethrown like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached LinkageError here if resolving the handle failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Ten Object parameters, because the wrappers pass a Lookup, a String, a MethodType and seven
     * more strings, all as Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class, Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Target type for pow. site compares the linked target against this value, so it must match
     * the invokeExact call in pow exactly.
     */
    private static MethodType doublePairType() {
        return MethodType.methodType(double.class, double.class, double.class);
    }

    /**
     * Cell 2: a String-to-String site whose owner and method-name arguments are empty. Its result
     * becomes the first Check argument in the constructor.
     */
    private static String decryptText1(String encrypted) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared target type for all fourteen decryptText and decryptTextKey wrappers.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, String.class);
    }

    /**
     * Cell 3. It is linked like decryptText1 but in its own cell, so each has a separate site. Its
     * output is the input of decryptText1.
     */
    private static String decryptText1Key(String encrypted) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 4. Its result becomes the second Check argument.
     */
    private static String decryptText2(String encrypted) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 5. Its output is what decryptText2 receives.
     */
    private static String decryptText2Key(String encrypted) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 6. Its result becomes the third Check argument.
     */
    private static String decryptText3(String encrypted) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 7. It feeds decryptText3 and is the highest cell the constructor links.
     */
    private static String decryptText3Key(String encrypted) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8: links PlayerMoveEvent.getTo with the type Object to Location. The event is therefore
     * passed as a plain Object receiver.
     */
    private static Location getTo(Object o) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToLocationType(), "", "", "", "org.bukkit.event.player.PlayerMoveEvent", "getTo",
                        "()Lorg/bukkit/Location;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by getTo and getFrom.
     */
    private static MethodType objectToLocationType() {
        return MethodType.methodType(Location.class, Object.class);
    }

    /**
     * Cell 9: the same kind of link as getTo, but for getFrom, with its own site.
     */
    private static Location getFrom(Object o) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToLocationType(), "", "", "", "org.bukkit.event.player.PlayerMoveEvent", "getFrom",
                        "()Lorg/bukkit/Location;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 10: links Math.abs as float to float for the pitch difference. A NaN difference stays
     * NaN and then fails the pitchChange > 0 test in handle.
     */
    private static float absPitchChange(float value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        floatType(), "", "", "", "java.lang.Math", "abs", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the two abs wrappers.
     */
    private static MethodType floatType() {
        return MethodType.methodType(float.class, float.class);
    }

    /**
     * Cell 11: Location.getPitch on the to location, with the receiver passed as Object.
     */
    private static float getToPitch(Object location) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToFloatType(), "", "", "", "org.bukkit.Location", "getPitch", "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four Location angle getters.
     */
    private static MethodType objectToFloatType() {
        return MethodType.methodType(float.class, Object.class);
    }

    /**
     * Cell 12: links the same getPitch as getToPitch but in a separate cell, and is used for the
     * from location.
     */
    private static float getFromPitch(Object location) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToFloatType(), "", "", "", "org.bukkit.Location", "getPitch", "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 13: Math.abs for the yaw difference, kept apart from the pitch cell 10.
     */
    private static float absYawChange(float value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        floatType(), "", "", "", "java.lang.Math", "abs", "",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 14: Location.getYaw on the to location.
     */
    private static float getToYaw(Object location) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToFloatType(), "", "", "", "org.bukkit.Location", "getYaw", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 15: Location.getYaw on the from location.
     */
    private static float getFromYaw(Object location) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToFloatType(), "", "", "", "org.bukkit.Location", "getYaw", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 16: links MathUtil.gcd with three long arguments. handle always passes 16384 first,
     * then the scaled current and previous pitch changes.
     */
    private static long gcd(long a, long b, long c) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        longTripleType(), "", "", "", "cc.ghast.memecheat.api.utils.MathUtil", "gcd", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(a, b, c);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType longTripleType() {
        return MethodType.methodType(long.class, long.class, long.class, long.class);
    }

    /**
     * Cell 17: links List.add(Object). The (boolean) cast on the call is required for invokeExact
     * even though handle ignores the result.
     */
    private static boolean addToList(Object list, Object element) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectPairToBooleanType(), "", "", "", "java.util.List", "add", "(Ljava/lang/Object;)Z",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType objectPairToBooleanType() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }

    /**
     * Cell 18: Float.valueOf, which yields the boxed value that addToList passes on as an Object.
     */
    private static Float boxFloat(float value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        floatToFloatObjectType(), "", "", "", "java.lang.Float", "valueOf", "(F)Ljava/lang/Float;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType floatToFloatObjectType() {
        return MethodType.methodType(Float.class, float.class);
    }

    /**
     * Cell 19: MathUtil.averageFloat on the raw List, used for the threshold test in handle.
     */
    private static float averageYaws(List yaws) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        listToFloatType(), "", "", "", "cc.ghast.memecheat.api.utils.MathUtil", "averageFloat",
                        "(Ljava/util/List;)F", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(yaws);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The parameter type is List, so the wrappers pass yaws with its declared List type. A call
     * typed with Object instead would not match exactly.
     */
    private static MethodType listToFloatType() {
        return MethodType.methodType(float.class, List.class);
    }

    /**
     * Cell 20: links a verbose method on KillAuraA taking PlayerData and String[] and returning
     * void. The leading Object parameter carries the check instance, which handle supplies as
     * this.
     */
    private static void verbose(Object check, PlayerData data, String[] text) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        verboseType(), "", "", "", "cc.ghast.memecheat.impl.checks.combat.killaura.KillAuraA", "verbose",
                        "(Lcc/ghast/memecheat/api/data/PlayerData;[Ljava/lang/String;)V",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(check, data, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The first parameter is Object so that this can be passed without a cast.
     */
    private static MethodType verboseType() {
        return MethodType.methodType(void.class, Object.class, PlayerData.class, String[].class);
    }

    /**
     * Cell 21: StringBuilder.toString, the final step of the report chain.
     */
    private static String buildText(Object builder) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToStringType(), "", "", "", "java.lang.StringBuilder", "toString", "()Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Cell 22: append(float) for the list average, the last value added to the report.
     */
    private static StringBuilder appendAverageYaws(Object builder, float averageYaws) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectFloatToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append", "(F)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, averageYaws);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the three float-append wrappers.
     */
    private static MethodType objectFloatToStringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, float.class);
    }

    /**
     * Cell 23: append(String) for the text placed just before the average.
     */
    private static StringBuilder appendText4(Object builder, String text) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectStringToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append",
                        "(Ljava/lang/String;)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four String-append wrappers.
     */
    private static MethodType objectStringToStringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, String.class);
    }

    /**
     * Cell 24: append(long) for the gcd value.
     */
    private static StringBuilder appendGcd(Object builder, long gcd) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectLongToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append", "(J)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, gcd);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType objectLongToStringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, long.class);
    }

    /**
     * Cell 25: append(String) for the text between pitchChange and gcd.
     */
    private static StringBuilder appendText3(Object builder, String text) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectStringToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append",
                        "(Ljava/lang/String;)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 26: append(float) for pitchChange.
     */
    private static StringBuilder appendPitchChange(Object builder, float pitchChange) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectFloatToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append", "(F)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, pitchChange);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 27: append(String) for the text between yawChange and pitchChange.
     */
    private static StringBuilder appendText2(Object builder, String text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectStringToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append",
                        "(Ljava/lang/String;)Ljava/lang/StringBuilder;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 28: append(float) for yawChange.
     */
    private static StringBuilder appendYawChange(Object builder, float yawChange) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectFloatToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append", "(F)Ljava/lang/StringBuilder;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, yawChange);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 29: append(String) for the opening text. handle passes it a new StringBuilder, and
     * StringBuilder.append returns the same builder, so the whole chain fills one object.
     */
    private static StringBuilder appendText1(Object builder, String text) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectStringToStringBuilderType(), "", "", "", "java.lang.StringBuilder", "append",
                        "(Ljava/lang/String;)Ljava/lang/StringBuilder;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 30. Its result opens the report. Like the other report texts, it is linked on the first
     * report rather than in the constructor.
     */
    private static String decryptText4(String encrypted) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 31. Its output feeds decryptText4.
     */
    private static String decryptText4Key(String encrypted) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;", ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 32. Its result goes between yawChange and pitchChange.
     */
    private static String decryptText5(String encrypted) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 33. Its output is the input of decryptText5.
     */
    private static String decryptText5Key(String encrypted) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 34. Its result goes between pitchChange and gcd.
     */
    private static String decryptText6(String encrypted) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 35. Its output is the input of decryptText6.
     */
    private static String decryptText6Key(String encrypted) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 36. Its result goes between gcd and the average.
     */
    private static String decryptText7(String encrypted) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 37. Its output is the input of decryptText7.
     */
    private static String decryptText7Key(String encrypted) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        stringType(), "", "", "", "",
                        "",
                        "(Ljava/lang/String;)Ljava/lang/String;",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(encrypted);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 38: a second site for MathUtil.averageFloat. It is called after the threshold test to
     * put the average into the report, and the list has not changed between the two calls.
     */
    private static float averageYawsForVerbose(List yaws) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        listToFloatType(), "", "", "", "cc.ghast.memecheat.api.utils.MathUtil", "averageFloat",
                        "(Ljava/util/List;)F",
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(yaws);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 39, the last slot of the array: List.clear. It is reached only when the average test
     * fails.
     */
    private static void clearYaws(Object yaws) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        objectToVoidType(), "", "", "", "java.util.List", "clear", "",
                        ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(yaws);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared target type for clearYaws.
     */
    private static MethodType objectToVoidType() {
        return MethodType.methodType(void.class, Object.class);
    }

    // Caches each linked call site (or its linkage failure) in its own cell
    private static final class Linkage {
        /**
         * 40 slots, one for each index 0 to 39 used by the wrappers. A slot stays null until its
         * first link attempt. A new wrapper needs an unused index below 40, or a larger array,
         * because get throws IndexOutOfBoundsException past the end.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
                40);

        /**
         * Holds the CallSite, or the bootstrap MethodHandle for cell 1. It is null when linking
         * failed.
         */
        final Object value;
        /**
         * Set only when linking failed. get checks it before returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first Linkage stored wins. A thread that loses the
         * race drops its own Linkage and returns the winner, so every caller shares one site or
         * one error per cell.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        /**
         * Rethrows the same stored error on every call, so a failed cell fails at once without
         * linking again.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls bootstrap with the ten arguments, then checks that the result is a CallSite whose
         * target type equals args[2], the MethodType the wrapper passed. Either mismatch throws a
         * RuntimeException. The Throwable handler wraps it in a BootstrapMethodError, which is a
         * LinkageError that the wrappers cache.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!(((CallSite) value).getTarget().type().equals(args[2])))
                    throw new WrongMethodTypeException();

                return value;

            } catch (Error e) {
                // Errors, including LinkageErrors raised inside the bootstrap, pass through
                // without being wrapped.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));

            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

        }

        /**
         * Turns a reflective failure into a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise the default IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, depending on the exception
         * type.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }

            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }

            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }

            // The new error's cause is the original cause, or the exception itself when it has
            // none. initCause is allowed here because the error was just created without a cause;
            // a second call would throw IllegalStateException.
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * Unchecked generic cast. At the callers' throw statements T is inferred as
         * RuntimeException, so a checked Throwable is rethrown without being declared or wrapped.
         * The method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
