/*
 * Maps each value of a public method's JsInterface annotation, across the given classes, to that
 * class and method. Only getExportMethodNames fills the map, so lookups return null until it has
 * run.
 */
package com.didi.onehybrid.jsbridge

import java.lang.reflect.Method

import org.json.JSONArray

/**
 * Fe统一命名空间规范初步实现
 */
class UnifyNamespace(val exportModuleName: String, private val clzSet: Set<Class<*>>) {

    private val mClzMethods = LinkedHashMap<String, Pair<Class<*>, Method>>()


    fun getExportClass(methodName: String) = mClzMethods[methodName]?.first

    fun getTargetMethod(methodName: String): Method? {
        return mClzMethods[methodName]?.second
    }

    fun getTargetPair(methodName: String):Pair<Class<*>, Method>?{
        return mClzMethods[methodName]
    }

    fun getExportMethodNames(): JSONArray {
        val jsonArr = JSONArray()
        // An empty map triggers a scan, so if no class has annotated methods, every call scans
        // again.
        if (mClzMethods.isEmpty()) { //未扫描
            extractExprotMethods()
        }
        for (methodName in mClzMethods.keys) {
            jsonArr.put(methodName)
        }
        return jsonArr
    }

    //提取clzSet中具有对外暴露的方法们
    private fun extractExprotMethods() {
        clzSet.forEach {
            // Public methods are scanned, inherited ones included; a name that appears twice keeps
            // the last pair found.
            it.methods.forEach { method ->
                method.getAnnotation(JsInterface::class.java)?.let { anno ->
                    anno.value.forEach { v ->
                        mClzMethods[v] = Pair(it, method)
                    }
                }
            }
        }
    }
}
