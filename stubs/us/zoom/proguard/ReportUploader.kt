// Stand-in for the report server's upload: it keeps the lines it was sent.
package us.zoom.proguard

object ReportUploader {
    val uploaded = mutableListOf<String>()

    fun upload(line: String) {
        uploaded.add(line)
    }
}
