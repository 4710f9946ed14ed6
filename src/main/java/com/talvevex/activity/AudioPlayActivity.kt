/*
 * Streams an audio track with ExoPlayer while downloading and showing a PDF, both taken as URLs
 * from the launching intent. onCreate reads the extras through setId, starts the PDF download,
 * whose completion callback loads the file into the PDF view, and wires the toolbar back arrow and
 * the play/pause button. The player exists only between onStart and onStop: it is built and bound
 * to the control view on start and released on stop. The playback position is kept in a field
 * across that cycle, so returning to the screen resumes at the same point, paused.
 */
package com.talvevex.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders
import com.talvevex.R
import java.io.File

@Suppress("DEPRECATION")
class AudioPlayActivity : AppCompatActivity() {

    var TAG = javaClass.simpleName
    var context: Activity = this


    var toolBar: Toolbar? = null
    var webView: WebView? = null
    var progressView: CircularFillableLoaders? = null
    var play: ImageView? = null
    var pdfView: PDFView? = null

    var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Position in milliseconds, saved by releaseExoplayer and restored by initializeExoplayer; it
     * starts at 0, so the first start plays from the beginning.
     */
    private var playbackPosition: Long = 0
    var pdf: String? = ""

    var playerControlView: PlayerControlView? = null

   /**
    * Empty means no audio, and then onStart and onStop skip creating and releasing the player.
    */
   var audio = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_player)
        setId()
        // setId must run before this, since it is what assigns toolBar.
        setSupportActionBar(toolBar)
        PRDownloader.initialize(applicationContext)
        // The !! relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        pdfView = findViewById(R.id.idPDFView)
        if (pdf != null) {
            // The file goes to the app's internal files directory under a fixed name, so each
            // download overwrites the previous file.
            downloadPdfFromInternet(pdf!!, filesDir.absolutePath, "file.pdf")

        }

        toolBar!!.setNavigationOnClickListener {

            onBackPressed()

        }

        // Toggles playback and swaps the button icon accordingly
        play!!.setOnClickListener {

            // simpleExoPlayer is created in onStart only when audio is non-empty; without it the
            // button does nothing.
            if (simpleExoPlayer == null) return@setOnClickListener
            if (simpleExoPlayer!!.isPlaying) {
                simpleExoPlayer!!.playWhenReady = false
                play!!.setImageResource(R.drawable.ic_play)
            } else {
                simpleExoPlayer!!.playWhenReady = true
                play!!.setImageResource(R.drawable.ic_pause)
            }


        }





    }


    fun setId() {



        toolBar = findViewById(R.id.toolBar)
        progressView = findViewById(R.id.progressView)
        play = findViewById(R.id.buttonplay)


        playerControlView = findViewById(R.id.playerControlView)


        if (intent!=null) {
            // The launching intent must carry an "audio" extra, or the !! throws during onCreate;
            // a missing "pdf" extra only leaves pdf null and skips the download.
            audio = intent.getStringExtra("audio")!!
            pdf = intent.getStringExtra("pdf")

            Log.e("url","$audio")
            Log.e("url","$pdf")

        }

    }
    /**
     * The download runs asynchronously; on completion the file at dirPath/fileName goes to
     * showPdfFromFile, and on failure a long toast shows the error.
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
        // The safe calls make this a no-op if the view was not found; it opens on the first page,
        // scrolls vertically and shows a toast with the page index if a page fails to render.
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



    /**
     * A new player is built on every start, streaming the audio string as a URI through an HTTP
     * progressive source that uses the app's user agent. For example, after stopping at 42000 ms,
     * the next start seeks to 42000 and stays paused until the play button is pressed.
     */
    private fun initializeExoplayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
                DefaultHttpDataSourceFactory(Util.getUserAgent(this, packageName))
        ).createMediaSource(Uri.parse(audio))
        simpleExoPlayer!!.prepare(mediaSource)
        // Binding lets the control view show and drive this player's seek bar.
        playerControlView!!.player = simpleExoPlayer
        simpleExoPlayer!!.seekTo(playbackPosition)
        simpleExoPlayer!!.playWhenReady = false
    }

    private fun releaseExoplayer() {
        // The position has to be read before release, because the player is not used again after
        // it.
        playbackPosition = simpleExoPlayer!!.currentPosition
        simpleExoPlayer!!.release()
    }


    override fun onStart() {
        super.onStart()

        if (audio.isNotEmpty()) {

            initializeExoplayer()
        }
    }

    override fun onStop() {
        if (audio.isNotEmpty()) {
            releaseExoplayer()
        }
        super.onStop()
    }
}
