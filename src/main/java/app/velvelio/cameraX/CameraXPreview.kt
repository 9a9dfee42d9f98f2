/*
 * An activity that shows a live CameraX preview with pinch zoom, tap to focus and front/back
 * switching, and saves one photo to the path given in the launching intent's "urlImagen" extra.
 * Each time the activity resumes, startCamera disables the controls and asynchronously obtains the
 * camera provider. bindPreview then binds a preview and an image capture use case, installs the
 * gesture and capture listeners, and re-enables the controls. A saved photo is opened in
 * PreviewCameraXPhoto for the user to confirm. On confirmation the path is returned as "output"
 * with RESULT_OK; otherwise the camera restarts for another attempt.
 */
package app.velvelio.cameraX

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.velvelio.R
import app.velvelio.helpers.ActivityListener
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CameraXPreview : AppCompatActivity() {

    var cameraProvider: ProcessCameraProvider? = null
    var mPreviewView: PreviewView? = null
    private var camera: Camera? = null
    var captureImage: ImageView? = null
    var switchCamera: ImageView? = null
    var backArrow: ImageView? = null

    var progress: ProgressBar? = null

    var imageCapture: ImageCapture? = null

    /**
     * Holds the selector currently in use. flipCamera toggles it only by comparing against the two
     * default selectors.
     */
    private var lensFacing = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Read from the caller's "urlImagen" extra; it is the file path the capture writes to and the
     * value handed back as "output".
     */
    var urlImagen : String? = null

    private val executor = Executors.newSingleThreadExecutor()

    private val REQUEST_CODE_PERMISSIONS = 1001

    /**
     * allPermissionsGranted picks one of these two arrays by SDK level. Up to S_V2, write storage
     * is required in addition to the camera.
     */
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val REQUIRED_PERMISSIONS_ANDROID13 = arrayOf(Manifest.permission.CAMERA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camerax_preview)

        mPreviewView = findViewById<PreviewView>(R.id.previewView1)
        captureImage = findViewById(R.id.captureImg1)
        switchCamera = findViewById(R.id.switch_camera_button)
        backArrow = findViewById<ImageView>(R.id.backArrowCamerax)
        progress = findViewById(R.id.progressbar_camera_x)
        lensFacing = CameraSelector.DEFAULT_BACK_CAMERA

        urlImagen = intent.getStringExtra("urlImagen")


        switchCamera?.setOnClickListener {

            flipCamera()

        }


        // When permissions are missing, the request is made here and the camera is started from
        // onRequestPermissionsResult once they are granted. onResume also calls startCamera on
        // every resume.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }


        backArrow?.setOnClickListener {
            animateButtonClick(backArrow, 0.6f, 0.8f, 60)
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * Disables the switch button and rotates its icon 180 degrees over 500 ms. It then toggles
     * lensFacing and rebinds. The button comes back on when bindPreview finishes binding or the
     * stream reports STREAMING.
     */
    private fun flipCamera() {

        // Después de hacer clic en el botón, deshabilita el botón antes de iniciar la animación
        switchCamera!!.isEnabled = false

        // Crea una animación de rotación para emular el efecto de dar la vuelta
        val rotateAnimation = RotateAnimation(
            0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 500 // Duración de la animación en milisegundos
        rotateAnimation.interpolator = LinearInterpolator()

        // Inicia la animación en la imagen del botón
        val switchButton = findViewById<ImageView>(R.id.switch_camera_button)
        switchButton.startAnimation(rotateAnimation)


        // Cambia la cámara y reinicia la vista previa
        if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
        } else if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA
        }

        // Stops the current lens before startCamera asynchronously binds the newly selected one.
        cameraProvider?.unbindAll()
        startCamera()


    }



    private fun mStopCamera() {

        cameraProvider!!.unbindAll()

    }

    /**
     * Locks all controls so nothing can capture or flip while the provider is being fetched and
     * bound. Only a successful bindPreview unlocks them again.
     */
    private fun startCamera() {

        captureImage!!.isClickable = false
        switchCamera!!.isClickable = false
        captureImage!!.isEnabled = false
        switchCamera!!.isEnabled = false
        backArrow!!.isEnabled = false
        backArrow!!.isEnabled = false

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so it can touch views. On failure only the back
        // arrow is re-enabled, which leaves the user a way out after the toast.
        cameraProviderFuture.addListener(
            Runnable {
                try {
                    cameraProvider = cameraProviderFuture.get()
                    cameraProvider?.let { bindPreview(it) }
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                    backArrow!!.isEnabled = true
                    Toast.makeText(this, "Camera not available.", Toast.LENGTH_SHORT).show()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    backArrow!!.isEnabled = true
                    Toast.makeText(this, "Camera not available.", Toast.LENGTH_SHORT).show()
                }
            },
            ContextCompat.getMainExecutor(this)
        )


    }

    fun bindPreview(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()
        val builder = ImageCapture.Builder()

        // FIT_CENTER keeps the whole camera frame visible, letterboxing it instead of cropping.
        mPreviewView?.scaleType = PreviewView.ScaleType.FIT_CENTER
        preview.setSurfaceProvider(mPreviewView!!.surfaceProvider)

        // Target rotation is taken from the display at bind time, so a saved photo matches the
        // screen orientation of that moment.
        imageCapture = builder
            .setTargetRotation(windowManager.defaultDisplay.rotation)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .build()

        cameraProvider.unbindAll()

        // Binding to this activity's lifecycle lets CameraX open and close the camera as the
        // activity starts and stops. Unbinding first ensures only these two use cases are
        // attached.
        val camera = cameraProvider.bindToLifecycle( this, lensFacing, preview, imageCapture)

        val cameraInfo = camera.cameraInfo
        val cameraControl = camera.cameraControl

        // Zoom con gesto de pellizco
        val scaleGestureDetector = ScaleGestureDetector(baseContext,object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The new ratio is the current ratio times the pinch scale factor, clamped to the
                // camera's range. For example, 2.0 × 1.1 gives 2.2, but if the maximum is 2.0 the
                // request becomes 2.0. Until the zoom state has a value, the current ratio and
                // minimum both fall back to 0.
                val currentZoomRatio = cameraInfo.zoomState.value?.zoomRatio ?: 0f
                val delta = detector.scaleFactor

                cameraControl.setZoomRatio((currentZoomRatio * delta).coerceIn(cameraInfo.zoomState.value?.minZoomRatio ?: 0f, cameraInfo.zoomState.value?.maxZoomRatio ?: Float.MAX_VALUE))
                return true
            }
        })

        // Enfoque al tocar la vista previa
        mPreviewView?.setOnTouchListener { _, event ->
            scaleGestureDetector.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_DOWN) {
                val factory = mPreviewView?.meteringPointFactory
                val point = factory?.createPoint(event.x, event.y)
                val action = point?.let {
                    FocusMeteringAction.Builder(it, FocusMeteringAction.FLAG_AF)
                        .setAutoCancelDuration(5, TimeUnit.SECONDS)
                        .build()
                }
                if (action != null) {
                    cameraControl.startFocusAndMetering(action)
                }
            }
            true
        }

        // bindPreview runs again on every restart, so old observers are removed here; otherwise
        // each bind would add another one.
        mPreviewView!!.previewStreamState.removeObservers(this)
        // Controls follow the stream: STREAMING enables them and IDLE disables them. Any other
        // state leaves them as they are.
        mPreviewView!!.previewStreamState.observe(this) { streamState ->
            if (streamState == PreviewView.StreamState.STREAMING) {
                println("camera STREAMING")
                captureImage!!.isClickable = true
                switchCamera!!.isClickable = true
                captureImage!!.isEnabled = true
                switchCamera!!.isEnabled = true
                backArrow!!.isEnabled = true
                backArrow!!.isEnabled = true

            } else if (streamState == PreviewView.StreamState.IDLE) {
                println("camera IDLE")
                captureImage!!.isClickable = false
                switchCamera!!.isClickable = false
                captureImage!!.isEnabled = false
                switchCamera!!.isEnabled = false
                backArrow!!.isEnabled = false
                backArrow!!.isEnabled = false
            }
        }

        //CAPTURAR
        captureImage!!.setOnClickListener(null)
        captureImage!!.setOnClickListener {
            animateButtonClick(captureImage, 0.8f, 1.0f, 100)
            // The spinner shows and every control is locked so a second capture, a flip or leaving
            // cannot interrupt the save.
            progress!!.visibility = View.VISIBLE
            captureImage!!.isClickable = false
            captureImage!!.isClickable = false
            switchCamera!!.isClickable = false
            captureImage!!.isEnabled = false
            switchCamera!!.isEnabled = false
            backArrow!!.isEnabled = false
            backArrow!!.isEnabled = false

            val file = File(urlImagen)
            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            // Callbacks are delivered on the main executor, so they can update views directly.
            imageCapture!!.takePicture(outputFileOptions,
                ContextCompat.getMainExecutor( this),
                object : ImageCapture.OnImageSavedCallback {

                    // The spinner stays visible here. onActivityResult hides it when the preview
                    // screen returns.
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {

                        val camera2Intent = Intent(baseContext, PreviewCameraXPhoto::class.java)
                        camera2Intent.putExtra("urlImagen", urlImagen)
                        // The request code must match the check in onActivityResult.
                        startActivityForResult(camera2Intent, ActivityListener.INTENT_PREVIEW_PHOTO_CAMERAX)

                    }

                    // Restores the controls and hides the spinner so the user can try again.
                    override fun onError(error: ImageCaptureException) {
                        error.printStackTrace()
                        progress!!.visibility = View.GONE
                        captureImage!!.isClickable = true
                        switchCamera!!.isClickable = true
                        captureImage!!.isEnabled = true
                        switchCamera!!.isEnabled = true
                        backArrow!!.isEnabled = true
                        Toast.makeText(this@CameraXPreview, "Could not save the photo.", Toast.LENGTH_SHORT).show()
                    }
                })

        }

        // Controls are enabled as soon as binding succeeds, without waiting for the stream. The
        // state observer may disable them again if the stream goes IDLE.
        captureImage!!.isClickable = true
        switchCamera!!.isClickable = true
        captureImage!!.isEnabled = true
        switchCamera!!.isEnabled = true
        backArrow!!.isEnabled = true
        backArrow!!.isEnabled = true


    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while the activity is in the background. onResume binds it again.
        cameraProvider?.unbindAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraProvider?.unbindAll()
    }

    /**
     * Because onResume follows onCreate, this also starts the camera on first display when
     * permissions were already granted. Any earlier binding is dropped first.
     */
    override fun onResume() {
        super.onResume()
        cameraProvider?.unbindAll()
        startCamera()
    }


    /**
     * Only the photo preview's result is handled. RESULT_OK returns the saved path to the caller
     * and closes. Any other result restarts the camera for a retake; onResume runs afterwards and
     * restarts it too, and each bind unbinds first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityListener.INTENT_PREVIEW_PHOTO_CAMERAX) {
            progress!!.visibility = View.GONE

            if(resultCode == Activity.RESULT_OK){

                val camerax2Intent = Intent()
                camerax2Intent.putExtra("output", urlImagen)
                setResult(Activity.RESULT_OK, camerax2Intent)
                finish()

            }else{
                startCamera()
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. SDK levels up to S_V2 check
     * camera and storage write; later levels check only the camera.
     */
    private fun allPermissionsGranted(): Boolean {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
            REQUIRED_PERMISSIONS.forEach {
                if (ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }else{
            REQUIRED_PERMISSIONS_ANDROID13.forEach {
                if (ContextCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

    }


    /**
     * The grant results array is ignored; the current permission state is checked again instead.
     * If anything is still missing, the activity shows a toast and finishes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera()
            } else {
                Toast.makeText(

                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    companion object {
        @JvmStatic
        fun animateButtonClick(imageButton: ImageView?, minScale: Float, maxScale: Float, duration: Int) {
            val minScaleX = ObjectAnimator.ofFloat(imageButton, "scaleX", minScale)
            val minScaleY = ObjectAnimator.ofFloat(imageButton, "scaleY", minScale)
            val maxScaleX = ObjectAnimator.ofFloat(imageButton, "scaleX", maxScale)
            val maxScaleY = ObjectAnimator.ofFloat(imageButton, "scaleY", maxScale)

            minScaleX.duration = duration.toLong()
            minScaleY.duration = duration.toLong()
            maxScaleX.duration = duration.toLong()
            maxScaleY.duration = duration.toLong()

            val animatorSet = AnimatorSet()
            val maxScaleSet = AnimatorSet()
            animatorSet.play(minScaleX).with(minScaleY)
            maxScaleSet.play(maxScaleX).with(maxScaleY)
            maxScaleSet.startDelay = duration.toLong()

            animatorSet.start()
            maxScaleSet.start()
        }
    }
}
