/*
 * Holds a process-wide registry of bridge modules that JS can call, kept in three maps:
 * single-class exports, exports backed by a set of classes, and page-level runtime exports.
 * getExportModules serializes all three maps for the page. getExportPair resolves a module and
 * method name to a class and Method by checking the maps in that order, so a name registered in an
 * earlier map shadows the same name in a later one. getExportModuleInstance then builds the module
 * object by reflection. The maps are plain HashMaps with no locking.
 */
package com.didi.onehybrid.jsbridge

import com.didi.onehybrid.api.core.IWebView
import com.didi.onehybrid.container.HybridableContainer
import com.didi.onehybrid.container.IWebContainer
import com.didi.onehybrid.util.log.FusionLog

import java.lang.reflect.Constructor
import java.lang.reflect.Method

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BridgeModuleController {

    @JvmStatic
    @get:JvmName("responseCallbacks")
    val responseCallbacks: MutableMap<String, CallbackFunction> = HashMap()
    @JvmStatic
    @get:JvmName("namespaceMap")
    val namespaceMap: MutableMap<String, ExportNamespace> = HashMap()
    private val unifyNamespaceMap: MutableMap<String, UnifyNamespace> = HashMap()
    /**
     * Every page module ever created is kept here, so registering the same name again reuses the
     * earlier ExportNamespace. runtimeNamespaceMap holds what is currently exposed.
     */
    private val cacheRuntimeNamespaceMap: MutableMap<String, ExportNamespace> = HashMap()
    @JvmStatic
    internal val runtimeNamespaceMap: MutableMap<String, ExportNamespace> = HashMap()

    /**
     * Builds one {module, methods} object per entry, so a name present in two maps appears twice.
     * A JSONException only loses fields; the object is still appended.
     */
    @JvmStatic
    fun getExportModules(): JSONArray {
        val moduleList: Collection<ExportNamespace> = namespaceMap.values
        val array = JSONArray()
        val iterator: Iterator<ExportNamespace> = moduleList.iterator()
        while (iterator.hasNext()) {
            val exportNamespace = iterator.next()
            val jObject = JSONObject()
            try {
                jObject.put("module", exportNamespace.getExportModuleName())
                jObject.put("methods", exportNamespace.getExportMethodNames())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            array.put(jObject)
        }
        val unifyModuleList: Collection<UnifyNamespace> = unifyNamespaceMap.values
        val unifyIterator: Iterator<UnifyNamespace> = unifyModuleList.iterator()
        while (unifyIterator.hasNext()) {
            val exportNamespace = unifyIterator.next()
            val jObject = JSONObject()
            try {
                jObject.put("module", exportNamespace.exportModuleName)
                jObject.put("methods", exportNamespace.getExportMethodNames())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            array.put(jObject)
        }


        // 动态注入
        val runtimeList: Collection<ExportNamespace> = runtimeNamespaceMap.values
        val runtimeIterator: Iterator<ExportNamespace> = runtimeList.iterator()
        while (runtimeIterator.hasNext()) {
            val exportNamespace = runtimeIterator.next()
            val jObject = JSONObject()
            try {
                jObject.put("module", exportNamespace.getExportModuleName())
                jObject.put("methods", exportNamespace.getExportMethodNames())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            array.put(jObject)
        }

        return array
    }

    /**
     * Registering under an existing name replaces the previous namespace.
     */
    @JvmStatic
    fun export(exportName: String, moduleClass: Class<*>) {
        namespaceMap[exportName] = ExportNamespace(exportName, moduleClass)
    }

    @JvmStatic
    fun export(exportName: String, moduleClass: Set<Class<*>>) {
        unifyNamespaceMap[exportName] = UnifyNamespace(exportName, moduleClass)
    }

    /**
     * Only the first call for a name uses moduleClass. A later call with a different class still
     * gets the cached namespace built from the first class.
     */
    @JvmStatic
    fun exportPageModule(exportName: String, moduleClass: Class<*>) {
        val cacheModule = cacheRuntimeNamespaceMap[exportName]
        if (cacheModule != null) {
            runtimeNamespaceMap[exportName] = cacheModule
        } else {
            val exportNamespace = ExportNamespace(exportName, moduleClass)
            cacheRuntimeNamespaceMap[exportName] = exportNamespace
            runtimeNamespaceMap[exportName] = exportNamespace
        }
    }

    /**
     * Only the single-class map is consulted; unify and runtime modules return null here.
     */
    @JvmStatic
    fun getExportModule(exportName: String): ExportNamespace? {
        return namespaceMap[exportName]
    }

    /**
     * Returns null when the module name is in none of the three maps.
     */
    @JvmStatic
    fun getExportPair(
        exportModuleName: String,
        exportMethodName: String
    ): Pair<Class<*>, Method>? {
        var exportPair: Pair<Class<*>, Method>? = null
        val namespace = namespaceMap[exportModuleName]
        if (namespace != null) {
            exportPair =
                Pair(namespace.getExportClass(), namespace.getTargetMethod(exportMethodName))
        } else {
            val unifyNamespace = unifyNamespaceMap[exportModuleName]
            if (unifyNamespace != null) {
                exportPair = unifyNamespace.getTargetPair(exportMethodName)
            } else {
                val runtimeNamespace = runtimeNamespaceMap[exportModuleName]
                if (runtimeNamespace != null) {
                    exportPair = Pair(
                        runtimeNamespace.getExportClass(),
                        runtimeNamespace.getTargetMethod(exportMethodName)
                    )
                }
            }
        }
        return exportPair
    }


    /**
     * 获取实现类的实例(目前实现支持IWebView、IWebContainer和HybridableContainer三种参数的构造方法)。
     *
     * @return 实现类实例
     */
    @JvmStatic
    fun getExportModuleInstance(exportClass: Class<*>, vararg initargs: Any?): Any? {
        // Scans public constructors and keeps those whose first parameter type is exactly
        // IWebView, IWebContainer or HybridableContainer; no-arg constructors are never used. It
        // tries them in that order, passing initargs unchanged, so the arguments must fit the
        // chosen constructor's whole signature. One try block covers all attempts, so an exception
        // in the IWebView attempt skips the fallbacks and the method returns null.
        var instance: Any? = null
        try {
            val exportClassConstructors: Array<Constructor<*>> = exportClass.constructors
            var constructorWithHybridContainer: Constructor<*>? = null
            var constructorWithWebContainer: Constructor<*>? = null
            var constructorWithWebView: Constructor<*>? = null
            // If several constructors share the same first parameter type, the last one in the
            // array wins.
            for (constructor in exportClassConstructors) {
                var isEmptyConstructor = false
                if (constructor.parameterTypes.isEmpty()) {
                    isEmptyConstructor = true
                }
                if (!isEmptyConstructor) {
                    if (constructor.parameterTypes[0] == HybridableContainer::class.java) {
                        constructorWithHybridContainer = constructor
                    }
                    if (constructor.parameterTypes[0] == IWebContainer::class.java) {
                        constructorWithWebContainer = constructor
                    }
                    if (constructor.parameterTypes[0] == IWebView::class.java) {
                        constructorWithWebView = constructor
                    }
                }
            }
            if (constructorWithWebView != null) {
                instance = constructorWithWebView.newInstance(*initargs)
            }
            if (instance == null) {
                if (constructorWithWebContainer != null) {
                    instance = constructorWithWebContainer.newInstance(*initargs)
                }
            }
            if (instance == null) {
                if (constructorWithHybridContainer != null) {
                    instance = constructorWithHybridContainer.newInstance(*initargs)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FusionLog.log("**************** getExportModuleInstance Error *************** : ${e.message}")
        }
        return instance
    }

}
