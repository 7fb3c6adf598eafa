/*
 * Translates a page path through the IExportablePageReplaceService that ServiceProvider supplies,
 * and gives null with a logged error when that service is not registered.
 */
package us.zoom.module.api.navigation.proxy

import us.zoom.bridge.core.ServiceProvider
import us.zoom.module.api.navigation.IExportablePageReplaceService
import us.zoom.proguard.ErrorLogger

object ExportablePageReplaceProxy {
    @JvmStatic
    fun translatePath(path: String): String? =
        path.invokeWithService<IExportablePageReplaceService> { translate(it) }
}

/**
 * 这个方法尝试获取对应服务并调用其中的方法。
 * 如果服务存在，它将执行该方法，返回获取到的路径结果；否则，将记录一条错误信息，表示服务不存在。
 *
 * @receiver 路径参数。
 * @param func 接收一个特定类型的服务以及路径参数的表达式函数。
 * @return 返回字符串类型的结果，表示获取到的路径，若服务不存在，则返回空。
 * */
private inline fun <reified T : Any> String.invokeWithService(crossinline func: T.(String) -> String): String? =
    ServiceProvider.getService(T::class.java)?.func(this) ?: run {
        // The reified type's simple name lets the log say which service lookup failed.
        val className = T::class.simpleName
        ErrorLogger.log("The service $className doesn't exist!")
        // Because func returns a non-null String, this fallback runs only when getService gives
        // null.
        null
    }
