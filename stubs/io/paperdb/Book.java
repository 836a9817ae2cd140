// Stand-in for Paper's Book (io.paperdb): one file per key; values written by Java serialization, objects of non-Serializable classes as their class and field values.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each key in its own key.pt file as Paper does, but in Java serialization form instead of
 * Kryo, so neither can read the other's files.
 */
public class Book {

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    public <T> Book write(String key, T value) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ValueOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            // Read and write failures surface as plain RuntimeException here; the real Book throws
            // PaperDbException.
            throw new RuntimeException("Can't write key " + key, e);
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = file(key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ValueInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Can't read key " + key, e);
        }
    }

    public boolean contains(String key) {
        return file(key).exists();
    }

    public void delete(String key) {
        file(key).delete();
    }

    public void destroy() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    private File file(String key) {
        return new File(dir, key + ".pt");
    }

    /** The class and the field values of an object whose class is not Serializable. */
    private static class FieldValues implements Serializable {
        final String className;
        final List<String> declaringClasses = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        FieldValues(String className) {
            this.className = className;
        }
    }

    private static class ValueOutputStream extends ObjectOutputStream {

        ValueOutputStream(OutputStream out) throws IOException {
            super(out);
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object obj) throws IOException {
            if (obj == null || obj instanceof Serializable) {
                return obj;
            }
            FieldValues fields = new FieldValues(obj.getClass().getName());
            try {
                for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                            continue;
                        }
                        field.setAccessible(true);
                        fields.declaringClasses.add(c.getName());
                        fields.names.add(field.getName());
                        fields.values.add(field.get(obj));
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("Can't write " + obj.getClass().getName(), e);
            }
            return fields;
        }
    }

    private static class ValueInputStream extends ObjectInputStream {

        ValueInputStream(InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, Book.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }

        @Override
        protected Object resolveObject(Object obj) throws IOException {
            if (!(obj instanceof FieldValues)) {
                return obj;
            }
            FieldValues fields = (FieldValues) obj;
            ClassLoader loader = Book.class.getClassLoader();
            try {
                Class<?> type = Class.forName(fields.className, false, loader);
                // Made as Java serialization makes objects: no constructor of the class runs; the fields are set below.
                Object value = sun.reflect.ReflectionFactory.getReflectionFactory()
                        .newConstructorForSerialization(type, Object.class.getDeclaredConstructor())
                        .newInstance();
                for (int i = 0; i < fields.names.size(); i++) {
                    Field field = Class.forName(fields.declaringClasses.get(i), false, loader)
                            .getDeclaredField(fields.names.get(i));
                    field.setAccessible(true);
                    field.set(value, fields.values.get(i));
                }
                return value;
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException("Can't read " + fields.className, e);
            }
        }
    }
}
