// IDE API stand-in.
package com.intellij.openapi.extensions;

import com.intellij.openapi.diagnostic.Logger;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/** Extensions "ns.tag": tag children of <extensions defaultExtensionNs="ns"> in each META-INF/plugin.xml, made once. */
public final class ExtensionPointName<T> {
    private static final Map<String, List<?>> EXTENSIONS = new HashMap<>(); // not concurrent: loading may nest
    private final String name;

    public ExtensionPointName(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    public List<T> getExtensionList() {
        synchronized (EXTENSIONS) {
            List<?> list = EXTENSIONS.get(name);
            // Each list is built once per name and kept for the whole run, unlike the platform,
            // where extensions change as plugins load and unload.
            if (list == null) EXTENSIONS.put(name, list = load());
            return (List<T>) list;
        }
    }

    public <V extends T> V findExtension(Class<V> instanceOf) {
        return getExtensionList().stream().filter(instanceOf::isInstance).map(instanceOf::cast).findFirst().orElse(null);
    }

    private List<Object> load() {
        String ns = name.substring(0, Math.max(name.lastIndexOf('.'), 0)), tag = name.substring(name.lastIndexOf('.') + 1);
        ClassLoader loader = ExtensionPointName.class.getClassLoader();
        List<Object> result = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Only plugin.xml itself is read; files it pulls in through xi:include or depends
            // config-file are not, unlike the platform.
            for (URL url : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
                try (InputStream in = url.openStream()) {
                    NodeList all = factory.newDocumentBuilder().parse(in).getElementsByTagName("extensions");
                    for (int i = 0; i < all.getLength(); i++) {
                        Element extensions = (Element) all.item(i);
                        boolean inNs = extensions.getAttribute("defaultExtensionNs").equals(ns);
                        for (Node e = extensions.getFirstChild(); e != null; e = e.getNextSibling()) {
                            // The order attribute is not read, so extensions come in classpath and
                            // document order, while the platform sorts them by that attribute.
                            if (!(e instanceof Element ext) || !ext.getTagName().equals(name) && !(inNs && ext.getTagName().equals(tag))) continue;
                            try {
                                result.add(instantiate(ext, loader));
                            } catch (ReflectiveOperationException | LinkageError ex) {
                                Logger.getInstance(ExtensionPointName.class).error("Cannot create extension of " + name, ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance(ExtensionPointName.class).error("Cannot load extensions " + name, e);
        }
        return Collections.unmodifiableList(result);
    }

    private static Object instantiate(Element ext, ClassLoader loader) throws ReflectiveOperationException {
        String className = ext.getAttribute("implementation");
        if (className.isEmpty()) className = ext.getAttribute("builderClass");
        if (className.isEmpty()) className = ext.getAttribute("instance");
        Class<?> cls = Class.forName(className, true, loader);
        for (java.lang.reflect.Field f : cls.getFields()) {
            if (f.getName().equals("INSTANCE") && f.getType() == cls) return f.get(null);
        }
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
