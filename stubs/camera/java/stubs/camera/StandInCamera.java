/*
 * Supplies CameraX with a backend that needs no camera hardware. DefaultProvider puts Factory,
 * SurfaceManager and UseCaseDefaults into a CameraXConfig. Factory holds two Camera objects, "0"
 * facing back and "1" facing front, and each pairs its controls with an Info that reports fixed
 * capabilities. A still capture reaches Camera.submitStillCaptureRequests, which looks up the
 * Reader that registered the request's target Surface in Reader.OPEN and hands it a new light-grey
 * JPEG Frame of that reader's size. So the Reader, made by the provider in UseCaseDefaults, must
 * exist before the request and must not yet be closed.
 */
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImageReaderProxyProvider;
import androidx.camera.core.UseCase;
import androidx.camera.core.TorchState;
import androidx.camera.core.ZoomState;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.EncoderProfilesProvider;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.Quirks;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.StreamSpec;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * STAND-IN for the phone's camera, the device behind CameraX. On a phone, CameraX reaches the camera
 * through its camera2 backend; a host without one (the JVM under Robolectric) gets this plain
 * backend instead, named in the manifest's CameraX meta-data (MetadataHolderService
 * DEFAULT_CONFIG_PROVIDER). It offers a back and a front camera with a flash unit and a 1x-4x zoom,
 * and answers each still capture with one frame: a JPEG of a plain light-grey scene of the size
 * CameraX asked for. CameraX itself (ProcessCameraProvider, ImageCapture and its pipeline, which
 * writes the file) runs unchanged.
 */
public final class StandInCamera {

    private static final Size FRAME = new Size(640, 480);

    private StandInCamera() {
    }

    /** Named in the manifest's CameraX meta-data. */
    public static final class DefaultProvider implements CameraXConfig.Provider {
        @Override
        public CameraXConfig getCameraXConfig() {
            return new CameraXConfig.Builder()
                    .setCameraFactoryProvider((context, threadConfig, selector, timeout, config, calculator) -> new Factory())
                    .setDeviceSurfaceManagerProvider((context, manager, ids) -> new SurfaceManager())
                    .setUseCaseConfigFactoryProvider(context -> new UseCaseDefaults())
                    .build();
        }
    }

    /** The back camera "0" and the front camera "1". */
    static final class Factory implements CameraFactory, CameraCoordinator {
        private final Map<String, Camera> cameras = new HashMap<>();
        private final LiveDataObservable<List<CameraIdentifier>> presence = new LiveDataObservable<>();

        Factory() {
            cameras.put("0", new Camera("0", CameraSelector.LENS_FACING_BACK));
            cameras.put("1", new Camera("1", CameraSelector.LENS_FACING_FRONT));
            // The two IDs are posted once and never change, unlike the camera2 backend, which
            // reports cameras as the device finds them.
            presence.postValue(Arrays.asList(CameraIdentifier.create("0"), CameraIdentifier.create("1")));
        }

        @Override
        public CameraInternal getCamera(String cameraId) {
            return cameras.get(cameraId);
        }

        @Override
        public Set<String> getAvailableCameraIds() {
            return new LinkedHashSet<>(Arrays.asList("0", "1"));
        }

        @Override
        public CameraCoordinator getCameraCoordinator() {
            return this;
        }

        @Override
        public Object getCameraManager() {
            // Returns null, where the camera2 backend returns its camera manager.
            return null;
        }

        @Override
        public Observable<List<CameraIdentifier>> getCameraPresenceSource() {
            return presence;
        }

        @Override
        public void onCameraIdsUpdated(List<String> ids) {
        }

        @Override
        public void onCamerasUpdated(List<String> ids) {
        }

        @Override
        public List<List<CameraSelector>> getConcurrentCameraSelectors() {
            return Collections.emptyList();
        }

        @Override
        public List<CameraInfo> getActiveConcurrentCameraInfos() {
            return Collections.emptyList();
        }

        @Override
        public void setActiveConcurrentCameraInfos(List<CameraInfo> infos) {
        }

        @Override
        public String getPairedConcurrentCameraId(String cameraId) {
            return null;
        }

        @Override
        public int getCameraOperatingMode() {
            return CAMERA_OPERATING_MODE_SINGLE;
        }

        @Override
        public void setCameraOperatingMode(int mode) {
        }

        @Override
        public void addListener(ConcurrentCameraModeListener listener) {
        }

        @Override
        public void removeListener(ConcurrentCameraModeListener listener) {
        }

        @Override
        public void shutdown() {
        }
    }

    /** Every stream gets the first size CameraX offers for it, or 640x480. */
    static final class SurfaceManager implements CameraDeviceSurfaceManager {
        @Override
        public SurfaceConfig transformSurfaceConfig(int mode, String cameraId, int format, Size size, StreamUseCase useCase) {
            // Each surface is classed as PREVIEW size whatever its real size, so no requested size
            // is judged too large.
            return SurfaceConfig.create(SurfaceConfig.getConfigType(format), SurfaceConfig.ConfigSize.PREVIEW);
        }

        @Override
        public SurfaceStreamSpecQueryResult getSuggestedStreamSpecs(int mode, String cameraId, List attached,
                Map newConfigs, boolean stabilization, boolean video, boolean combo, boolean maxFps) {
            // Every request is accepted, where the camera2 backend checks streams against
            // supported combinations. Each config gets the first size in its list, or FRAME when
            // the list is null or empty. The maximum frame rate is fixed at 30, and the
            // stabilization, video, combo and fps flags are ignored.
            Map<UseCaseConfig<?>, StreamSpec> specs = new HashMap<>();
            for (Object entry : newConfigs.entrySet()) {
                List<?> sizes = (List<?>) ((Map.Entry<?, ?>) entry).getValue();
                Size size = sizes == null || sizes.isEmpty() ? FRAME : (Size) sizes.get(0);
                specs.put((UseCaseConfig<?>) ((Map.Entry<?, ?>) entry).getKey(), StreamSpec.builder(size).build());
            }
            return new SurfaceStreamSpecQueryResult(specs, new HashMap<>(), 30);
        }

        @Override
        public void onCamerasUpdated(List<String> ids) {
        }
    }

    /**
     * The use cases' device defaults: no session options to unpack, and the still-capture reader is
     * this device's own, which delivers the frames the camera takes.
     */
    static final class UseCaseDefaults implements UseCaseConfigFactory {
        @Override
        public Config getConfig(CaptureType type, int captureMode) {
            MutableOptionsBundle options = MutableOptionsBundle.create();
            options.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, (size, config, builder) -> { });
            options.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, (config, builder) -> { });
            options.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig());
            options.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, new CaptureConfig.Builder().build());
            if (type == CaptureType.IMAGE_CAPTURE) {
                options.insertOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                        (ImageReaderProxyProvider) (width, height, format, maxImages, usage) -> new Reader(width, height, format));
            }
            return OptionsBundle.from(options);
        }
    }

    /** The still-capture reader: holds the frames the camera delivered until the pipeline takes them. */
    static final class Reader implements ImageReaderProxy {
        /**
         * Maps each reader's Surface to the reader, so submitStillCaptureRequests can find where a
         * frame goes; an entry leaves only on close().
         */
        static final Map<Surface, Reader> OPEN = Collections.synchronizedMap(new HashMap<>());
        private final int width;
        private final int height;
        private final int format;
        private final Surface surface = new Surface(new SurfaceTexture(false));
        private final List<ImageProxy> frames = new ArrayList<>();
        private OnImageAvailableListener listener;
        private Executor executor;

        Reader(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
            OPEN.put(surface, this);
        }

        /**
         * The queue has no bound, so nothing enforces the 4 that getMaxImages reports.
         */
        void deliver(ImageProxy frame) {
            synchronized (frames) {
                frames.add(frame);
            }
            if (listener != null) {
                OnImageAvailableListener target = listener;
                executor.execute(() -> target.onImageAvailable(this));
            }
        }

        @Override
        public ImageProxy acquireLatestImage() {
            synchronized (frames) {
                // Older frames are dropped without being closed, whereas an Android ImageReader
                // closes the images it skips.
                ImageProxy last = frames.isEmpty() ? null : frames.get(frames.size() - 1);
                frames.clear();
                return last;
            }
        }

        @Override
        public ImageProxy acquireNextImage() {
            synchronized (frames) {
                return frames.isEmpty() ? null : frames.remove(0);
            }
        }

        @Override
        public void close() {
            OPEN.remove(surface);
            surface.release();
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getImageFormat() {
            return format;
        }

        @Override
        public int getMaxImages() {
            return 4;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        @Override
        public void clearOnImageAvailableListener() {
            listener = null;
        }
    }

    /** One frame: a JPEG of the scene, in a single plane as camera JPEG images come. */
    static final class Frame implements ImageProxy, ImageInfo {
        private final int width;
        private final int height;
        private final ByteBuffer jpeg;
        private Rect crop;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.LTGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg = ByteBuffer.wrap(out.toByteArray());
            crop = new Rect(0, 0, width, height);
        }

        /**
         * Does nothing, unlike a reader-backed ImageProxy, whose close hands its image back to the
         * reader.
         */
        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            return crop;
        }

        @Override
        public void setCropRect(Rect rect) {
            crop = rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return jpeg.duplicate();
                }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public android.media.Image getImage() {
            return null;
        }

        @Override
        public TagBundle getTagBundle() {
            return TagBundle.emptyBundle();
        }

        /**
         * Reads the clock on every call, so one frame gives a different timestamp each time, where
         * a captured image's timestamp stays fixed.
         */
        @Override
        public long getTimestamp() {
            return System.nanoTime();
        }

        @Override
        public int getRotationDegrees() {
            return 0;
        }

        /**
         * Fills in no EXIF fields.
         */
        @Override
        public void populateExifData(ExifData.Builder exif) {
        }
    }

    /** One lens: its controls and its state; what it reports is its Info. */
    static final class Camera implements CameraInternal, CameraControlInternal {
        private final Info info;
        private final LiveDataObservable<State> state = new LiveDataObservable<>();
        private int flashMode = ImageCapture.FLASH_MODE_OFF;

        Camera(String id, int lensFacing) {
            info = new Info(id, lensFacing);
            state.postValue(State.CLOSED);
        }

        // CameraInternal

        @Override
        public void open() {
            // Goes straight to OPEN without the OPENING state that the camera2 backend posts, and
            // opens no device.
            state.postValue(State.OPEN);
            info.cameraState.postValue(CameraState.create(CameraState.Type.OPEN));
        }

        @Override
        public void close() {
            state.postValue(State.CLOSED);
            info.cameraState.postValue(CameraState.create(CameraState.Type.CLOSED));
        }

        @Override
        public ListenableFuture<Void> release() {
            close();
            return Futures.immediateFuture(null);
        }

        @Override
        public Observable<State> getCameraState() {
            return state;
        }

        @Override
        public void attachUseCases(Collection<UseCase> useCases) {
            open();
            for (UseCase useCase : useCases) {
                useCase.onSessionStart();
            }
        }

        @Override
        public void detachUseCases(Collection<UseCase> useCases) {
            for (UseCase useCase : useCases) {
                useCase.onSessionStop();
            }
        }

        @Override
        public CameraControlInternal getCameraControlInternal() {
            return this;
        }

        @Override
        public CameraInfoInternal getCameraInfoInternal() {
            return info;
        }

        @Override
        public void onUseCaseActive(UseCase useCase) {
        }

        @Override
        public void onUseCaseInactive(UseCase useCase) {
        }

        @Override
        public void onUseCaseUpdated(UseCase useCase) {
        }

        @Override
        public void onUseCaseReset(UseCase useCase) {
        }

        // CameraControlInternal: a still capture hands one frame to the reader the request targets.

        @Override
        public ListenableFuture<List<Void>> submitStillCaptureRequests(List<CaptureConfig> captures, int captureMode, int flashType) {
            // Each request yields one Frame per target surface with an open Reader. Flash mode,
            // captureMode and flashType are ignored, and each callback gets an empty result at
            // once.
            List<Void> done = new ArrayList<>();
            for (CaptureConfig capture : captures) {
                for (DeferrableSurface target : capture.getSurfaces()) {
                    Reader reader = Reader.OPEN.get(surfaceOf(target));
                    if (reader != null) {
                        reader.deliver(new Frame(reader.getWidth(), reader.getHeight()));
                    }
                }
                for (CameraCaptureCallback callback : capture.getCameraCaptureCallbacks()) {
                    callback.onCaptureCompleted(capture.getId(), new androidx.camera.core.impl.CameraCaptureResult.EmptyCameraCaptureResult());
                }
                done.add(null);
            }
            return Futures.immediateFuture(done);
        }

        private static Surface surfaceOf(DeferrableSurface target) {
            try {
                // A surface whose future fails gives null, so no reader matches and that target
                // gets no frame.
                return target.getSurface().get();
            } catch (Exception closed) {
                return null;
            }
        }

        @Override
        public int getFlashMode() {
            return flashMode;
        }

        @Override
        public void setFlashMode(int flashMode) {
            this.flashMode = flashMode;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean on) {
            info.torch.postValue(on ? TorchState.ON : TorchState.OFF);
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            // Always reports focus success without metering anything.
            return Futures.immediateFuture(FocusMeteringResult.create(true));
        }

        @Override
        public ListenableFuture<Void> cancelFocusAndMetering() {
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            // Clamps out-of-range ratios into 1 to 4, where CameraX's camera2 zoom control fails
            // the future instead: 0.5 becomes 1, and 6 becomes 4.
            info.zoom.postValue(Info.zoomState(Math.max(1f, Math.min(4f, ratio))));
            return Futures.immediateFuture(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            // Maps 0 to 1 onto 1 to 4, so 0.5 gives 2.5; setZoomRatio clamps values outside 0 to 1
            // rather than rejecting them.
            return setZoomRatio(1f + 3f * linearZoom);
        }

        @Override
        public ListenableFuture<Integer> setExposureCompensationIndex(int value) {
            // Ignores the value and completes with 0.
            return Futures.immediateFuture(0);
        }

        @Override
        public void addZslConfig(SessionConfig.Builder builder) {
        }

        @Override
        public void clearZslConfig() {
        }

        @Override
        public void setZslDisabledByUserCaseConfig(boolean disabled) {
        }

        @Override
        public boolean isZslDisabledByByUserCaseConfig() {
            return true;
        }

        @Override
        public SessionConfig getSessionConfig() {
            return SessionConfig.defaultEmptySessionConfig();
        }

        @Override
        public void addInteropConfig(Config config) {
        }

        @Override
        public void clearInteropConfig() {
        }

        @Override
        public Config getInteropConfig() {
            return OptionsBundle.emptyBundle();
        }
    }

    /** What a lens reports: its facing, sizes, flash unit, zoom and torch. */
    static final class Info implements CameraInfoInternal {
        private final String id;
        private final int lensFacing;
        final MutableLiveData<CameraState> cameraState = new MutableLiveData<>(CameraState.create(CameraState.Type.CLOSED));
        final MutableLiveData<Integer> torch = new MutableLiveData<>(TorchState.OFF);
        final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(zoomState(1f));

        Info(String id, int lensFacing) {
            this.id = id;
            this.lensFacing = lensFacing;
        }

        private static ZoomState zoomState(float ratio) {
            return new ZoomState() {
                @Override
                public float getZoomRatio() {
                    return ratio;
                }

                @Override
                public float getMaxZoomRatio() {
                    return 4f;
                }

                @Override
                public float getMinZoomRatio() {
                    return 1f;
                }

                @Override
                public float getLinearZoom() {
                    // Inverts setLinearZoom's mapping: ratio 2.5 gives 0.5.
                    return (ratio - 1f) / 3f;
                }
            };
        }

        @Override
        public String getCameraId() {
            return id;
        }

        @Override
        public int getLensFacing() {
            return lensFacing;
        }

        @Override
        public Object getCameraCharacteristics() {
            // Null, where the camera2 backend returns the lens's CameraCharacteristics.
            return null;
        }

        @Override
        public Object getPhysicalCameraCharacteristics(String physicalCameraId) {
            return null;
        }

        @Override
        public void addSessionCaptureCallback(Executor executor, CameraCaptureCallback callback) {
        }

        @Override
        public void removeSessionCaptureCallback(CameraCaptureCallback callback) {
        }

        @Override
        public Quirks getCameraQuirks() {
            return new Quirks(new ArrayList<>());
        }

        @Override
        public EncoderProfilesProvider getEncoderProfilesProvider() {
            return EncoderProfilesProvider.EMPTY;
        }

        @Override
        public Timebase getTimebase() {
            return Timebase.UPTIME;
        }

        @Override
        public Set<Integer> getSupportedOutputFormats() {
            return new LinkedHashSet<>(Arrays.asList(ImageFormat.JPEG, ImageFormat.PRIVATE, ImageFormat.YUV_420_888));
        }

        @Override
        public List<Size> getSupportedResolutions(int format) {
            // Only 640x480, whatever format is asked for.
            return Collections.singletonList(FRAME);
        }

        @Override
        public List<Size> getSupportedHighResolutions(int format) {
            return Collections.emptyList();
        }

        @Override
        public Set<DynamicRange> getSupportedDynamicRanges() {
            return Collections.singleton(DynamicRange.SDR);
        }

        @Override
        public boolean isHighSpeedSupported() {
            return false;
        }

        @Override
        public Set<Range<Integer>> getSupportedHighSpeedFrameRateRanges() {
            return Collections.emptySet();
        }

        @Override
        public Set<Range<Integer>> getSupportedHighSpeedFrameRateRangesFor(Size size) {
            return Collections.emptySet();
        }

        @Override
        public List<Size> getSupportedHighSpeedResolutions() {
            return Collections.emptyList();
        }

        @Override
        public List<Size> getSupportedHighSpeedResolutionsFor(Range<Integer> fpsRange) {
            return Collections.emptyList();
        }

        @Override
        public Rect getSensorRect() {
            return new Rect(0, 0, FRAME.getWidth(), FRAME.getHeight());
        }

        @Override
        public boolean isPreviewStabilizationSupported() {
            return false;
        }

        @Override
        public boolean isVideoStabilizationSupported() {
            return false;
        }

        @Override
        public int getSensorRotationDegrees() {
            return 0;
        }

        @Override
        public int getSensorRotationDegrees(int relativeRotation) {
            return 0;
        }

        @Override
        public boolean hasFlashUnit() {
            return true;
        }

        @Override
        public LiveData<Integer> getTorchState() {
            return torch;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoom;
        }

        @Override
        public ExposureState getExposureState() {
            return new ExposureState() {
                @Override
                public int getExposureCompensationIndex() {
                    return 0;
                }

                @Override
                public Range<Integer> getExposureCompensationRange() {
                    return new Range<>(0, 0);
                }

                @Override
                public Rational getExposureCompensationStep() {
                    return Rational.ZERO;
                }

                @Override
                public boolean isExposureCompensationSupported() {
                    return false;
                }
            };
        }

        @Override
        public LiveData<CameraState> getCameraState() {
            return cameraState;
        }

        @Override
        public String getImplementationType() {
            return "stand-in";
        }

    }
}
