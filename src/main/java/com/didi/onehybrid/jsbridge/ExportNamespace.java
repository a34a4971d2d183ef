package com.didi.onehybrid.jsbridge;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One exported module: the name the page uses and the class whose @JsInterface methods it may
 * call. The methods are read once, when the namespace is made.
 */
public class ExportNamespace {

    private final String exportModuleName;
    private final Class<?> exportClass;
    /**
     * Each @JsInterface name maps to its method. Where one name sits on two overloads, the one
     * with the fewest parameters wins.
     */
    private final Map<String, Method> methods = new LinkedHashMap<>();

    public ExportNamespace(String exportModuleName, Class<?> exportClass) {
        this.exportModuleName = exportModuleName;
        this.exportClass = exportClass;
        if (exportClass != null) {
            for (Method method : exportClass.getMethods()) {
                JsInterface jsInterface = method.getAnnotation(JsInterface.class);
                if (jsInterface == null) {
                    continue;
                }
                for (String name : jsInterface.value()) {
                    Method known = methods.get(name);
                    if (known == null || method.getParameterTypes().length < known.getParameterTypes().length) {
                        methods.put(name, method);
                    }
                }
            }
        }
    }

    public String getExportModuleName() {
        return exportModuleName;
    }

    public Class<?> getExportClass() {
        return exportClass;
    }

    public JSONArray getExportMethodNames() {
        JSONArray names = new JSONArray();
        for (String name : methods.keySet()) {
            names.put(name);
        }
        return names;
    }

    /**
     * Null when the module has no method under that name.
     */
    public Method getTargetMethod(String methodName) {
        return methods.get(methodName);
    }
}
