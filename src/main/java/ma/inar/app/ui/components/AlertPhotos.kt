/*
 * Loads alert photos from an image store found through a Hilt entry point and decodes them off the
 * main thread at a bounded size, turned upright per EXIF. It shows them as a scrolling row of
 * thumbnails that opens a full-screen pager. rememberAlertPhoto turns each load into a PhotoState
 * (Loading, Missing or Ready), which both AlertPhotoThumbnail and the viewer render.
 * AlertPhotosRow owns the opened index: a non-null index shows AlertPhotoViewer, and dismissing
 * sets it back to null. In the viewer, one zoom flag and one pan offset serve every page and are
 * reset when the page turns or zoom toggles.
 */
package ma.inar.app.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.HideImage
import androidx.compose.material.icons.rounded.ZoomIn
import androidx.compose.material.icons.rounded.ZoomOut
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.inar.app.R
import ma.inar.app.domain.model.AlertImage
import ma.inar.app.ui.theme.inar

/**
 * These are maxSide targets for decodePhoto, not exact sizes. sampleSize stops halving once one
 * more halving would fall below the target, so a large image decodes with its longer side roughly
 * between the target and twice it.
 */
private const val FULL_SIDE = 2048
private const val THUMBNAIL_SIDE = 360
/**
 * The scale factor applied to both axes of the visible page while zoom is on.
 */
private const val ZOOM = 2.5f

/**
 * Both the thumbnails and the viewer pages call this, and the thumbnail flag picks both the stored
 * file and the decode target.
 */
@Composable
fun rememberAlertPhoto(
    alertId: String,
    image: AlertImage,
    thumbnail: Boolean,
): State<PhotoState> {
    // The application context is what fromApplication resolves the entry point from, and it is
    // read here during composition, outside the coroutine.
    val context = LocalContext.current.applicationContext
    val inspection = LocalInspectionMode.current
    // The producer reruns when the alert id, the image id or the thumbnail flag changes. Other
    // fields of image are not keys, so a new image object with the same id does not trigger a
    // reload.
    return produceState<PhotoState>(PhotoState.Loading, alertId, image.id, thumbnail) {
        // Previews have no Hilt graph, so no photo can be loaded there.
        if (inspection) {
            value = PhotoState.Missing
            return@produceState
        }
        // The store is looked up on every load, once per key change.
        val store = EntryPointAccessors
            .fromApplication(context, AlertPhotosEntryPoint::class.java)
            .alertImageStore()
        // A null file from the store skips decoding entirely.
        val bitmap = store.file(alertId, image, thumbnail)
            ?.let { decodePhoto(it, if (thumbnail) THUMBNAIL_SIDE else FULL_SIDE) }
        // Missing covers both a file the store cannot supply and a decode that returned null.
        value = bitmap?.let { PhotoState.Ready(it.asImageBitmap()) } ?: PhotoState.Missing
    }
}

/** Decodes [file] downsampled to about [maxSide] and upright per its EXIF orientation; null on failure. */
suspend fun decodePhoto(file: File, maxSide: Int): Bitmap? = withContext(Dispatchers.IO) {
    // runCatching turns any throwable from reading, decoding or parsing EXIF into a null result.
    runCatching {
        // The first pass reads only the dimensions and allocates no pixels. If the file is not a
        // decodable image, the out sizes stay negative, sampleSize returns 1, and the second
        // decode returns null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        val options = BitmapFactory.Options().apply {
            // Example: 4032x3024 with THUMBNAIL_SIDE 360 gives 4032/2=2016, /4=1008 and /8=504,
            // all at least 360, but 4032/16=252 is below it. The sample is 8, which decodes to
            // 504x378. With FULL_SIDE 2048, 4032/2=2016 is already below 2048, so the photo
            // decodes at full size.
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSide)
        }
        // A null from the real decode makes the whole result null, which the caller maps to
        // Missing.
        BitmapFactory.decodeFile(file.path, options)?.let { bitmap ->
            val matrix = orientationMatrix(
                ExifInterface(file.path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                ),
            )
            // A null matrix means normal or unrecognised orientation, and the decoded bitmap is
            // returned as is.
            if (matrix == null) {
                bitmap
            } else {
                // Filtering is on for smooth rotation. For the 90 and 270 cases the new bitmap's
                // width and height are swapped relative to the decoded one.
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        }
    }.getOrNull()
}

/** Largest power-of-two sample size that keeps the longer side at or above [maxSide]. */
fun sampleSize(width: Int, height: Int, maxSide: Int): Int {
    // Callers pass the positive constants above. With width or height at or below zero, the loop
    // never runs and the result is 1.
    var sample = 1
    // The loop doubles only while halving once more still leaves the longer side at least maxSide.
    // Example: 1000 wide with maxSide 360: 1000/2=500 gives 2, then 1000/4=250 stops, so the
    // result is 2.
    while (maxOf(width, height) / (sample * 2) >= maxSide) {
        sample *= 2
    }
    return sample
}

/**
 * The matrix maps each EXIF orientation to the transform that makes the pixels upright. Because
 * the steps are post-concatenated, each rotation is applied before its mirror. Normal and unknown
 * values give null.
 */
private fun orientationMatrix(orientation: Int): Matrix? = when (orientation) {
    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> Matrix().apply { postScale(-1f, 1f) }
    ExifInterface.ORIENTATION_ROTATE_180 -> Matrix().apply { postRotate(180f) }
    ExifInterface.ORIENTATION_FLIP_VERTICAL -> Matrix().apply { postScale(1f, -1f) }
    // Transpose is rotated 90 degrees and then mirrored left to right.
    ExifInterface.ORIENTATION_TRANSPOSE -> Matrix().apply {
        postRotate(90f)
        postScale(-1f, 1f)
    }
    ExifInterface.ORIENTATION_ROTATE_90 -> Matrix().apply { postRotate(90f) }
    // Transverse is rotated 270 degrees and then mirrored left to right.
    ExifInterface.ORIENTATION_TRANSVERSE -> Matrix().apply {
        postRotate(270f)
        postScale(-1f, 1f)
    }
    ExifInterface.ORIENTATION_ROTATE_270 -> Matrix().apply { postRotate(270f) }
    else -> null
}

/** Bounded-size photo thumbnail of an alert image. */
@Composable
fun AlertPhotoThumbnail(
    alertId: String,
    image: AlertImage,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    hideWhenMissing: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val photo = rememberAlertPhoto(alertId, image, thumbnail = true)
    val state = photo.value

    // With hideWhenMissing, nothing is drawn once loading settles on Missing. While Loading, the
    // spinner still shows, so such a thumbnail can appear briefly and then vanish.
    if (hideWhenMissing && state is PhotoState.Missing) return

    // The clip comes before the clickable added below, so the press indication stays inside the
    // rounded corners.
    val frame = modifier.clip(RoundedCornerShape(10.dp)).background(MaterialTheme.inar.line)
    // Taps work only once the bitmap is Ready, so a loading or missing thumbnail ignores taps even
    // when onClick is set. The click label reuses the content description.
    val tapModifier = if (onClick != null && state is PhotoState.Ready) {
        Modifier.clickable(
            role = Role.Button,
            onClickLabel = contentDescription,
            onClick = onClick,
        )
    } else {
        Modifier
    }

    Box(
        modifier = frame.then(tapModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Each of the three states fills the same fixed frame, so the layout does not jump when
        // loading finishes.
        when (state) {
            PhotoState.Loading -> CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.inar.muted,
            )
            PhotoState.Missing -> Icon(
                Icons.Rounded.HideImage,
                contentDescription = stringResource(R.string.photo_unavailable),
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.inar.muted,
            )
            is PhotoState.Ready -> Image(
                bitmap = state.bitmap,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Shows every image as a 108x144 dp tappable thumbnail in a horizontally scrolling row, and opens
 * the viewer at the tapped index.
 */
@Composable
fun AlertPhotosRow(
    alertId: String,
    images: List<AlertImage>,
    modifier: Modifier = Modifier,
) {
    // The opened index is remembered per alert, so switching to another alert closes any open
    // viewer.
    var openedIndex by remember(alertId) { mutableStateOf<Int?>(null) }

    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each thumbnail's click stores its own index. Its description passes a one-based position
        // and the total count to the string resource.
        images.forEachIndexed { index, image ->
            AlertPhotoThumbnail(
                alertId = alertId,
                image = image,
                modifier = Modifier.size(width = 108.dp, height = 144.dp),
                contentDescription = stringResource(R.string.photo_open, index + 1, images.size),
                onClick = { openedIndex = index },
            )
        }
    }

    // The viewer exists only while an index is set, and its dismiss callback is the only place
    // here that clears the index.
    openedIndex?.let { startIndex ->
        AlertPhotoViewer(
            alertId = alertId,
            images = images,
            initialIndex = startIndex,
            onDismiss = { openedIndex = null },
        )
    }
}

@Composable
private fun AlertPhotoViewer(
    alertId: String,
    images: List<AlertImage>,
    initialIndex: Int,
    onDismiss: () -> Unit,
) {
    // The platform width limit and system-window fitting are turned off so the black viewer fills
    // the whole screen. This is why the bars below add status and navigation bar padding
    // themselves.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Dim whatever is behind the dialog completely.
        val view = LocalView.current
        // The dialog window is reached through the view's parent. If that parent is not a
        // DialogWindowProvider, the result is null and the dim amount is left alone.
        val dialogWindow = (view.parent as? DialogWindowProvider)?.window
        // SideEffect reapplies the full dim after every successful recomposition.
        SideEffect { dialogWindow?.setDimAmount(1f) }

        // The start page is clamped into the list's index range, and the page count is read from
        // the list on demand.
        val pagerState = rememberPagerState(
            initialPage = initialIndex.coerceIn(0, images.lastIndex),
            pageCount = { images.size },
        )
        var zoomed by remember { mutableStateOf(false) }
        var panOffset by remember { mutableStateOf(Offset.Zero) }
        val currentPage = pagerState.currentPage

        // Turning the page resets zoom and pan.
        remember(currentPage) {
            // This block runs during composition on the first pass and whenever currentPage
            // changes. Its return value is only the key and is unused.
            zoomed = false
            panOffset = Offset.Zero
            currentPage
        }

        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // Swiping between pages is turned off while zoomed, so drags pan the photo instead of
            // turning the page.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !zoomed,
            ) { page ->
                val pagePhoto by rememberAlertPhoto(alertId, images[page], thumbnail = false)
                // Only the visible page follows the zoom toggle and pan offset.
                val pageZoomed = zoomed && page == currentPage
                // Each page loads its own full-size decode, so neighbouring pages that the pager
                // composes load independently of the visible one.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    when (val current = pagePhoto) {
                        is PhotoState.Ready -> Image(
                            bitmap = current.bitmap,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .pointerInput(pageZoomed) {
                                    // The gesture block restarts whenever pageZoomed flips. When
                                    // it is false, no drag detector is installed and the pager
                                    // receives the drags.
                                    if (pageZoomed) {
                                        // Drag changes are consumed so the pan does not also reach
                                        // the pager. Offsets are in pixels and are not bounded
                                        // here.
                                        detectDragGestures { change, dragAmount ->
                                            change.consume()
                                            // panOffset is one value shared by all pages. It is
                                            // applied only to the zoomed visible page and is
                                            // cleared on page change and on every toggle.
                                            panOffset += dragAmount
                                        }
                                    }
                                }
                                .graphicsLayer {
                                    // The scale pivots about the layer's default centre origin,
                                    // and the pan is added as a translation. Pages that are not
                                    // zoomed always render at scale 1 with no offset.
                                    val scale = if (pageZoomed) ZOOM else 1f
                                    scaleX = scale
                                    scaleY = scale
                                    translationX = if (pageZoomed) panOffset.x else 0f
                                    translationY = if (pageZoomed) panOffset.y else 0f
                                },
                            contentScale = ContentScale.Fit,
                        )
                        // A missing full-size photo shows a larger white icon suited to the black
                        // background.
                        PhotoState.Missing -> Icon(
                            Icons.Rounded.HideImage,
                            contentDescription = stringResource(R.string.photo_unavailable),
                            modifier = Modifier.size(40.dp),
                            tint = Color.White,
                        )
                        PhotoState.Loading -> CircularProgressIndicator(color = Color.White)
                    }
                }
            }

            // The top bar draws over the pager and sits below the status bar because of the insets
            // padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Close calls the same onDismiss as back or an outside tap, which clears the row's
                // opened index.
                ViewerButton(Icons.Rounded.Close, stringResource(R.string.photo_close), onDismiss)
                // The page label is one-based and follows the pager's current page.
                Text(
                    text = stringResource(R.string.photo_n_of, currentPage + 1, images.size),
                    modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge,
                )
                ViewerButton(
                    if (zoomed) Icons.Rounded.ZoomOut else Icons.Rounded.ZoomIn,
                    stringResource(if (zoomed) R.string.photo_zoom_out else R.string.photo_zoom_in),
                ) {
                    // Every toggle also clears the pan, so zooming in always starts centred on the
                    // photo.
                    zoomed = !zoomed
                    panOffset = Offset.Zero
                }
            }

            // The page dots are drawn only when there is more than one image.
            if (images.size > 1) {
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The current page's dot is fully opaque and the others are drawn at 35
                    // percent alpha.
                    repeat(images.size) { page ->
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    Color.White.copy(
                                        alpha = if (page == currentPage) 1f else .35f,
                                    ),
                                    CircleShape,
                                ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * This is a 48 dp icon button with a translucent white container and white icon, used for the
 * viewer's close and zoom controls on the black background.
 */
@Composable
private fun ViewerButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(48.dp),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = Color.White.copy(alpha = .16f),
            contentColor = Color.White,
        ),
    ) {
        Icon(icon, contentDescription = contentDescription)
    }
}
