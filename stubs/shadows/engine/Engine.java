/*
 * The engine's stand-in: what the prebuilt native game receives from the Java side. The shadows
 * beside it record each native call here, with its arguments, and log it; they answer nothing more.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Engine {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void record(String name, Object... args) {
        String call = name + "(" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
        calls.add(call);
        System.out.println("engine <- " + call);
    }

    public static synchronized boolean received(String call) {
        return calls.contains(call);
    }
}
