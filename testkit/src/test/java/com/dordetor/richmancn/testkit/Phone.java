package com.dordetor.richmancn.testkit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives one MIDlet in MicroEmulator without a window, as a player would: keys, commands and the
 * current screen. The games answer on timers and threads, so every read waits for its state with a
 * bound instead of sleeping.
 */
public final class Phone {
	public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_SELECT = -5;
	public static final int SOFT_RIGHT = -7, KEY5 = '5';
	private static final long WAIT_MS = 30000;

	private Phone() {
	}

	public static void start(String midletClass, int width, int height) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice",
				String.valueOf(width), String.valueOf(height), midletClass});
		await("the MIDlet's first screen", () -> display() != null && current() != null);
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases each key, then waits until the emulator has handled it. */
	public static void press(int... keys) {
		for (int key : keys) {
			DisplayAccess display = display();
			display.keyPressed(key);
			display.keyReleased(key);
			sync(display);
		}
	}

	/**
	 * Waits until the emulator's event queue has run everything put on it so far, or until the
	 * MIDlet that owns it has ended.
	 */
	public static void sync() {
		sync(display());
	}

	private static void sync(DisplayAccess display) {
		CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(done::countDown);
		await("the emulator's event queue to drain", () -> done.getCount() == 0 || display() != display);
	}

	/** Paints the current screen once, as the phone's display does, into an image of its size. */
	public static void paint() {
		Displayable screen = current();
		display().paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
	}

	/** Gives the command of the current screen that carries this label, as its soft key would. */
	public static void command(String label) {
		Displayable screen = current();
		for (Object c : (Vector<?>) call(screen, "getCommands")) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, screen);
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** The text of the current Form. */
	public static String text() {
		Form form = (Form) current();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	/** Waits for a screen of this class and returns it. */
	public static <T> T await(Class<T> type) {
		await("a " + type.getSimpleName(), () -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Waits for a Form with this title and returns its text. */
	public static String awaitForm(String title) {
		await("the form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
		return text();
	}

	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; the screen is " + current());
			}
			pause(20);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Reads a field, static when target is a Class, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		try {
			return (T) field(target, name).get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Calls a method as call does, then waits until the emulator has handled what it put on the queue. */
	public static void callThenSync(Object target, String name, Object... args) {
		call(target, name, args);
		sync();
	}

	/** Calls a method of target by name and argument count, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Object target, String name, Object... args) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					try {
						method.setAccessible(true);
						return (T) method.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name + " on " + target);
	}
}
