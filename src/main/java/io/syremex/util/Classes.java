/*
 * Loads and instantiates classes by name, optionally searching directories or jars, and reads an
 * object's public instance fields reflectively. The static classLoader is state shared by
 * instanceOf(String) and isPresent, and the directory search overwrites it while probing. A
 * successful probe leaves its loader installed; a failed one resets it to null. Exceptions from
 * loading or construction come back as null or false rather than propagating.
 */
package io.syremex.util;

import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class Classes {

    /**
     * Null makes instanceOf fall back to Class.forName with the caller's loader. It is set by
     * setClassLoader and by the directory search.
     */
    private static ClassLoader classLoader;

    public static void setClassLoader(ClassLoader classLoader) {
        Classes.classLoader = classLoader;
    }

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public static String getClassName(String name) {
        // Keeps the text after the last dot, e.g. "a.b.C" gives "C". A name with no dot, or with
        // its only dot at index 0, is returned whole.
        int p = name.lastIndexOf('.');
        return (p > 0) ? name.substring(p + 1) : name;
    }

    /**
     * Tries the current loader first, then each existing path in order with a fresh
     * CustomClassLoader, and returns the first instance created. Paths that do not exist are
     * skipped. A bad URL or a failed lookup resets the shared loader to null before moving on.
     */
    public static <T> T instanceOf(String className, String[] jardirs) {
        T z = instanceOf(className);
        if (z != null) return z;

        for (String jardir : jardirs) {

            File packDir = new File(jardir);
            if (!packDir.exists()) continue;

            try {
                setClassLoader(new CustomClassLoader(jardir));
            } catch (MalformedURLException e) {
                setClassLoader(null);
                Logger.error(e);
                continue;
            }

            z = instanceOf(className);
            if (z != null) return z;

            setClassLoader(null);
        }

        return null;
    }

    public static <T> T instanceOf(String classname) {
        return instanceOf(classname, classLoader);
    }

    public static <T> T instanceOf(String classname, ClassLoader classLoader) {
        // Null or empty names return null without consulting any loader.
        if (classname == null || classname.isEmpty()) return null;

        try {
            Class<?> type = classLoader == null ? Class.forName(classname) : Class.forName(classname, true, classLoader);
            // Needs an accessible no-arg constructor. Any exception thrown while finding,
            // initialising or constructing the class is turned into null.
            return (T) type.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T instanceOf(Class<T> classtype, Class<?> paramtype, Object paramvalue) {
        try {
            // The class is resolved again by name through the caller's loader, and its public
            // constructor taking exactly paramtype is called. Any exception yields null.
            Class<?> type = Class.forName(classtype.getName());
            Constructor<?> constructor = type.getConstructor(paramtype);
            return (T) constructor.newInstance(paramvalue);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps each public, non-static, non-final field name to {simple type name, current value},
     * including inherited public fields. Fields that throw when read are skipped, and a null
     * instance gives null.
     */
    public static Map<String, Object[]> publicFieldsOf(Object instance) {
        if (instance == null) return null;

        Class type = instance.getClass();
        Field[] fields = type.getFields();

        Map<String, Object[]> map = new Map<>(4);

        for (Field field : fields) {

            Class<?> fieldType = field.getType();
            int mod = field.getModifiers();

            if (Modifier.isFinal(mod) || Modifier.isStatic(mod)) continue;
            if (!Modifier.isPublic(mod)) continue;

            try {
                String simpleName = fieldType.getSimpleName();
                Object value = field.get(instance);
                map.put(field.getName(), new Object[]{simpleName, value});
            } catch (Exception ignored) {
            }

        }

        return map;
    }

    public static boolean isPresent(String classname) {
        try {
            // Passing false means the class is looked up without running its static initializers.
            Class.forName(classname, false, getClassLoader());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * URL loader over directory or jar paths, each converted to a file URL. Its parent is the
     * system class loader.
     */
    public static class CustomClassLoader extends URLClassLoader {

        public CustomClassLoader(String classpath) throws MalformedURLException {
            super(new URL[]{new File(classpath).toURI().toURL()});
        }

        public CustomClassLoader(String[] classpaths) throws MalformedURLException {
            super(fromStrings(classpaths));
        }

        private static URL[] fromStrings(String[] urls) throws MalformedURLException {
            URL[] out = new URL[urls.length];

            for (int i = 0; i < urls.length; i++) {
                out[i] = new File(urls[i]).toURI().toURL();
            }

            return out;
        }

    }

}
