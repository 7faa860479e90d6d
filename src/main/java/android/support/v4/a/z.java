package android.support.v4.a;

import java.util.List;

/**
 * Plain holder of three fields; it has no behavior of its own.
 */
final class z {
	Object a;
	List b;
	android.support.v4.util.SimpleArrayMap c;
}
