/*
 * Downloads a PDF whose URL comes from the "pdf" intent extra and shows it in a PDF view once the
 * download completes. A back image acts like the system back button. Without the extra nothing is
 * downloaded and the view stays empty.
 */
package com.talvevex.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.github.barteksc.pdfviewer.PDFView
import com.talvevex.R
import java.io.File

open class ReadBooksActivity : AppCompatActivity() {

    lateinit var imgBack:ImageView
    var pdf: String? = ""
    var pdfView: PDFView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_books)

        imgBack = findViewById(R.id.imgback)
        pdfView = findViewById(R.id.idPDFView)

        pdf = intent.getStringExtra("pdf")
        if (pdf != null) {
            // This writes to file.pdf in filesDir, the same path AudioPlayActivity uses, so the
            // latest download from either screen replaces the file.
            downloadPdfFromInternet(pdf!!, filesDir.absolutePath, "file.pdf")
        }

        imgBack.setOnClickListener {
            onBackPressed()
        }

    }


    /**
     * The download is asynchronous: success passes the saved file to showPdfFromFile, and failure
     * shows a long toast containing the error.
     */
    private fun downloadPdfFromInternet(url: String, dirPath: String, fileName: String) {
        PRDownloader.download(url, dirPath, fileName)
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        val downloadedFile = File(dirPath, fileName)
                        showPdfFromFile(downloadedFile)
                    }

                    override fun onError(error: Error?) {
                        Toast.makeText(
                                applicationContext,
                                "Error in Loading file : $error",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                })
    }


    private fun showPdfFromFile(file: File) {
        // If the view is missing, the safe calls skip loading; otherwise it opens at page 0,
        // scrolls vertically, supports double-tap zoom and toasts the index of any page that
        // fails.
        pdfView?.fromFile(file)
                ?.password(null)
                ?.defaultPage(0)
                ?.enableSwipe(true)

                ?.swipeHorizontal(false)
                ?.enableDoubletap(true)
                ?.onPageError { page, _ ->
                    Toast.makeText(
                            applicationContext,
                            "Error at page: $page", Toast.LENGTH_LONG
                    ).show()
                }
                ?.load()
    }
}
