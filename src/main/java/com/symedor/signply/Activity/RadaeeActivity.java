/*
 * Shows a PDF in the Radaee viewer, lets the user draw a signature (or uses an image supplied in
 * the configuration), places it as a widget on a page, and then runs the signing and post-signing
 * steps. onCreate reads the launch bundle into the integer origin and a ConfigurationSignature,
 * wires the views, and either opens the cached PDF at once or first asks for storage permission.
 * The sign button goes through the optional location permission to preparateWidget. From there the
 * flow reaches the drawing panel or goes straight to PositioningWidgetAsyncTask, then
 * SignAsyncTask and FinalizeSignedAsyncTask; in manual mode the user must confirm the placement
 * before signing starts. Most branches depend on origin and on the widget type string ("manual",
 * "fixed" or "field"). The shared flags positioning, showViewSign, hasSigned and loadDocument
 * decide what the back button, the menu and the sign button do.
 */
package com.symedor.signply.Activity;

import ESS.Util.ReturnESS;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogExitExternalFragment;
import com.symedor.signply.Dialog.DialogLicenseErrorFragment;
import com.symedor.signply.Dialog.DialogReasonFragment;
import com.symedor.signply.Dialog.DialogTimeExceededSignedFragment;
import com.symedor.signply.Dialog.ProgressDialogFragment;
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.Exception.ExceptionSignply;
import com.symedor.signply.R;
import com.symedor.signply.Radaee.RadaeePDFLayoutView;
import com.symedor.signply.Radaee.UtilRadaee;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.Autonomous;
import com.symedor.signply.Util.BiometricData;
import com.symedor.signply.Util.Coordinates;
import com.symedor.signply.Util.Image;
import com.symedor.signply.Util.LocationFinder;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.SHA512;
import com.symedor.signply.Util.Share;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilDevice;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.UtilSnackbar;
import com.symedor.signply.View.SignatureView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.view.PDFLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.symedor.signply.External.External.exitCancel;
import static com.symedor.signply.External.External.exitKO;
import static com.symedor.signply.External.External.exitOK;
import static com.symedor.signply.Util.Coordinates.PDFToScreenPDF;
import static com.symedor.signply.Util.Coordinates.ScreenPDFToPDF;
import static com.symedor.signply.Util.Coordinates.ScreenToScreenPDF;
import static com.symedor.signply.Util.Coordinates.getCoordinatesDragScreen;
import static com.symedor.signply.Util.Coordinates.getDeviceScreenPDF;
import static com.symedor.signply.Util.Coordinates.getPageScreenPDF;
import static com.symedor.signply.Util.Coordinates.getResolutionDeviceScreen;
import static com.symedor.signply.Util.Coordinates.getScreenPopup;
import static com.symedor.signply.Util.Market.launch;
import static com.symedor.signply.Util.Util.getView;

/**
 * Implements the button callbacks of the reason, time-exceeded, error, exit and license dialogs,
 * so those fragments report back here. The activity then decides, by origin, whether to finish,
 * move on to the next pending document or return the screen to its idle state through
 * resetInterface.
 */
public class RadaeeActivity extends AppCompatActivity implements DialogReasonFragment.DialogReasonFragmentListener,
  DialogTimeExceededSignedFragment.DialogTimeExceededSignedFragmentListener,
  DialogErrorFragment.DialogErrorFragmentListener,
  DialogExitExternalFragment.DialogExitExternalFragmentListener,
  DialogLicenseErrorFragment.DialogLicenseErrorFragmentListener
{

  private final String TAG = RadaeeActivity.class.getName();

  /**
   * Root view inflated in onCreate. It is kept because it is used for view lookups, for the
   * one-shot global layout listeners and as the source of the device resolution in
   * getResolutionDeviceScreen.
   */
  private LinearLayout m_layout = null;
  /**
   * Overlay brought to the front just before the signing panel while the panel is open, so it lies
   * between the PDF view and the panel.
   */
  private RelativeLayout ly_block_screen = null;
  /**
   * Document opened by openDoc and handed to m_view in OpenDocTask; closeDoc closes it and sets it
   * back to null, and after a local signature it is reopened on the signed output.
   */
  private Document m_doc = null;
  private RadaeePDFLayoutView m_view = null;

  private Toolbar toolbar;
  private ActionBar actionBar;

  private TextView tv_toolbar_name = null;
  private TextView tv_toolbar_pagination = null;

  private FloatingActionButton fabSign = null;
  private FloatingActionButton fabReject= null;

  /**
   * Signing panel holding the title bar, the button bar, the points progress bar and the
   * SignatureView. It slides in and out by its own height with translate animations.
   */
  private View v_sign = null;
  private ConstraintLayout cl_title_sign = null;
  private ConstraintLayout cl_buttons_signature = null;
  private ProgressBar pb_points_sign = null;
  private SignatureView sv_sign = null;
  private ImageView iv_close_sign = null;
  private ImageView iv_reset_sign = null;
  private ImageView iv_ok_sign = null;

  /**
   * Container for the placed signature image plus its close, resize and OK icons. Its size is kept
   * at the image size plus sizeIconWidget, so each icon overhangs the image by half an icon on
   * every side.
   */
  private View v_widget = null;
  private ImageView iv_signature_widget = null;
  private ImageView iv_close_widget = null;
  private ImageView iv_resize_widget = null;
  private ImageView iv_ok_widget = null;

  /**
   * Signing configuration built from the launch bundle. The activity calls it everywhere without
   * null checks, and signing changes it (widget rectangle, page and document name) before the
   * tasks read it again.
   */
  private ConfigurationSignature config;

  /**
   * True while the signing panel is open. The back button reads it to close the panel, onPause
   * reads it to clear the drawing, onConfigurationChanged to resize the panel, and the preference
   * refresh to rebuild the panel when the ratio changes.
   */
  private boolean showViewSign = false;
  /**
   * True from PositioningWidgetAsyncTask.onPreExecute until launchSign or resetInterface clears
   * it. While it is set, the options menu is suppressed, the back button only acts in manual mode,
   * and page-display events keep the widget inside the drag box.
   */
  private boolean positioning = false;
  /**
   * Set on the background thread of SignAsyncTask when the signing call returns code 0. It enables
   * save and share in the menu and makes OpenDocTask restore the saved zoom position instead of
   * starting an automatic signature.
   */
  private boolean hasSigned = false;
  /**
   * Pending document picked after a successful origin-5 signature; it is only set, then used to
   * launch the next screen.
   */
  private String nextNameDocument = null;

  /**
   * Page count read after the document is opened into the view; it feeds the pagination text and
   * the last-page check in onPageDisplayed.
   */
  private int numPages;

  /**
   * View position captured in FinalizeSignedAsyncTask just before the signed document is reopened;
   * OpenDocTask uses pPos and vScale to zoom back to the same spot.
   */
  private PDFLayout.PDFPos pPos;
  private float vX;
  private float vY;
  private float vScale;

  /**
   * Integer read from the launch bundle, 0 when the key is missing. It picks the back, menu, save
   * and exit behaviour throughout. FinalizeSignedAsyncTask changes it to 2 after a local save, so
   * the reopened document then behaves like an origin-2 one.
   */
  private int origin;
  private int positionItem;
  /**
   * Raw screen coordinates for the drag and resize handlers. dx and dy hold the previous event
   * position, so each ACTION_MOVE applies only the movement since the last event.
   */
  private int x, y ,dx, dy;
  /**
   * Width of the close icon, rounded up to an even number so that halving it gives the exact pixel
   * inset used in every setX and setY. For example, 45 becomes 46 and the inset is 23.
   */
  private int sizeIconWidget;
  /**
   * A quarter of the shorter screen side, for example 270 on a 1080x1920 screen. Resizing never
   * goes below it, the sign button refuses manual placement when the drag box is narrower, and
   * onPageDisplayed abandons placement when the widget ends up smaller.
   */
  private int minSizeWidget;

  /**
   * Read from preferences in onCreate. When both are false and origin is 1, 2 or 3, the user's
   * signature settings in shared preferences override the configuration before each signature.
   */
  boolean customApk = false;
  boolean custom = false;
  /**
   * Starts true when the configuration does not require seeing the last page, so resetInterface
   * enables the sign button as soon as the document loads. Otherwise it stays false until
   * onPageDisplayed finds the last page on screen.
   */
  boolean viewLastPage = false;
  /**
   * Set once OpenDocTask has opened the document into the view; the sign button and the save and
   * share items depend on it.
   */
  boolean loadDocument = false;

  /**
   * Rectangle of the whole root layout, refreshed on every layout pass and sign-button click.
   */
  private Coordinates coordDeviceScreen;
  /**
   * Rectangle of the PDF view. onConfigurationChanged sets it to null, and it is measured again
   * lazily when it is next needed.
   */
  private Coordinates coordDocumentView;
  /**
   * Current on-screen rectangle of the signature image, read from the view with getScreenPopup
   * before each drag, resize or validation.
   */
  private Coordinates coordWidgetScreen;
  /**
   * Area in which the manual widget may move or grow, recomputed after every scroll, zoom and
   * rotation by getCoordinatesDragScreen.
   */
  private Coordinates coordDragScreen;
  /**
   * Widget rectangle. In manual mode it first holds a screen-width box used only to size the
   * drawing panel, and after validation the converted page rectangle. For fixed and field types it
   * is the configured page rectangle.
   */
  private Coordinates coordWidgetPDF;

  /**
   * Created only when addLocation is true and fine location is already granted. SignAsyncTask
   * sends its readings, or zeros when it is null, inside the biometric data.
   */
  private LocationFinder locationFinder;

  /**
   * Every dialog and progress dialog is shown through pause(isStateSaved, action), and onResume
   * calls resume. Tasks set this field to null after dismissing their progress dialog, so
   * getPauseAction builds a new one for the next dialog.
   */
  private PauseAction pauseAction;

  /**
   * Two toolbar groups that are swapped during manual positioning: ll_general holds the name and
   * pagination, ll_positioning_manual holds the cancel and OK texts.
   */
  LinearLayout ll_general;
  LinearLayout ll_positioning_manual;
  TextView tv_cancel;
  TextView tv_ok;

  /**
   * Computed in onCreate after the sign-button listener is attached. It is true only outside
   * jsigmode, outside origin 13, and either with a custom flag set or with an origin other than 1,
   * 2 and 3.
   */
  boolean addLocation = false;

  /*
  * -------------------------------------------------------------
  * Estados del ciclo de vida de las actividades
  * -------------------------------------------------------------
  * */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(TAG, "onCreate");

    try {
      // A non-null saved state means the activity is being recreated. The code then calls
      // Util.reset instead of restoring any field, and carries on building the views.
      if (savedInstanceState != null) {
        Util.reset(this);
      }

      // getInt returns 0 for missing keys. With no extras at all, config stays null, so the first
      // config call below throws and the outer catch calls Util.reset.
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        origin = bundle.getInt("origin");
        positionItem = bundle.getInt("position-item-recyclerview");
        config = UtilBundle.getConfigurationSignature(bundle);
      }

      // Applied before inflation, so every string resolved below uses the locale chosen for this
      // origin.
      UtilLocale.setApplicationLocale(this, origin);
      customApk = UtilPreference.getPreferenceBoolean(this, "signply-custom-apk", false);
      custom = UtilPreference.getPreferenceBoolean(this, "signply-custom", false);

      if (config.isAutoSign()) { // Con firma automática no se exige ver la última página.
        config.setViewLastPage(false);
      }
      // Inverted on purpose: viewLastPage here means "sign button may be enabled". When the
      // configuration does not demand the last page it starts true; otherwise onPageDisplayed must
      // set it.
      viewLastPage = !config.isViewLastPage();

      // Inflated without a parent and then set as the content view, so m_layout keeps a direct
      // reference to the root for lookups and layout listeners.
      m_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_radaee, null);
      setContentView(m_layout);

      ly_block_screen = m_layout.findViewById(R.id.ly_block_screen);

      v_sign = m_layout.findViewById(R.id.view_sign);
      cl_title_sign = v_sign.findViewById(R.id.cl_title);

      cl_buttons_signature = v_sign.findViewById(R.id.cl_buttons_signature);
      pb_points_sign = v_sign.findViewById(R.id.pb_points);
      sv_sign = v_sign.findViewById(R.id.sv_signature);
      // The points listener drives the progress bar and the OK button; the max-time listener opens
      // the time-exceeded dialog.
      sv_sign.setOnMinPointsOKListener(changeListenerMinPointsOK);
      sv_sign.setOnMaxTimeListener(changeListenerMaxTime);

      iv_close_sign = v_sign.findViewById(R.id.iv_close);
      iv_close_sign.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideViewSign();
        }
      });
      iv_reset_sign = v_sign.findViewById(R.id.iv_reset);
      iv_reset_sign.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          resetSignature();
        }
      });
      iv_ok_sign = v_sign.findViewById(R.id.iv_ok);
      iv_ok_sign.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          okSignature();
        }
      });

      v_widget = m_layout.findViewById(R.id.view_widget);
      iv_signature_widget = v_widget.findViewById(R.id.iv_signature);
      iv_close_widget = v_widget.findViewById(R.id.iv_close);
      iv_ok_widget = v_widget.findViewById(R.id.iv_ok);
      iv_resize_widget = v_widget.findViewById(R.id.iv_resize);

      // Only the manual widget gets interactive controls. Close goes back to the idle state, OK
      // validates the placement, the image drags and the resize icon scales.
      if (config.getWidgetType().equals("manual")) {
        iv_close_widget.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            resetInterface();
          }
        });
        iv_ok_widget.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            validatePositioningManual();
          }
        });

        // Para mover el widget creado a posición manual
        iv_signature_widget.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
              switch (motionEvent.getAction()) {
                // The gesture starts from the widget's current on-screen rectangle and the
                // finger's raw position. Raw coordinates are used because the listener's own view
                // moves during the drag.
                case MotionEvent.ACTION_DOWN:
                  coordWidgetScreen = getScreenPopup(iv_signature_widget);
                  dx = (int)(motionEvent.getRawX());
                  dy = (int)(motionEvent.getRawY());
                  break;
                case MotionEvent.ACTION_MOVE:
                  x = (int)(motionEvent.getRawX());
                  y = (int)(motionEvent.getRawY());

                  // Shifts the rectangle by the finger movement since the previous event. For
                  // example, dx 500 to x 530 moves x0 right by 30.
                  coordWidgetScreen.setX0(coordWidgetScreen.getX0() + (x - dx));
                  coordWidgetScreen.setY0(coordWidgetScreen.getY0() + (y - dy));

                  // Para mantener el widget dentro de la imagen
                  if (coordWidgetScreen.getX0() < coordDragScreen.getX0()) {
                    coordWidgetScreen.setX0(coordDragScreen.getX0());
                  } else if ((coordWidgetScreen.getX0() + coordWidgetScreen.getWidth()) > coordDragScreen.getX1()) {
                    coordWidgetScreen.setX0(coordDragScreen.getX1() - coordWidgetScreen.getWidth());
                  }
                  if (coordWidgetScreen.getY0() < coordDragScreen.getY0()) {
                    coordWidgetScreen.setY0(coordDragScreen.getY0());
                  } else if ((coordWidgetScreen.getY0() + coordWidgetScreen.getHeight()) > coordDragScreen.getY1()) {
                    coordWidgetScreen.setY0(coordDragScreen.getY1() - coordWidgetScreen.getHeight());
                  }

                  // Converts the screen rectangle into coordinates relative to the PDF view, which
                  // is the space v_widget is placed in. Half an icon is then subtracted, because
                  // the image sits that far inside its container.
                  v_widget.setX(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getX0() - (sizeIconWidget / 2));
                  v_widget.setY(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getY0() - (sizeIconWidget / 2));

                  // The current position becomes the anchor for the next move event.
                  dx = x;
                  dy = y;

                  break;
                default:
                  break;
              }
            } catch (Exception e) {
              // Any failure while dragging only shows the generic snackbar. Returning true below
              // consumes the event, so the rest of the gesture keeps coming to this listener.
              if (m_view != null) {
                UtilSnackbar.show(m_view, getString(R.string.snackbar_error));
              }
            }
            return true;
          }
        });

        // Para redimensionar el widget
        iv_resize_widget.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
              switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  // Only the horizontal anchor is stored: resizing follows horizontal finger
                  // movement, and the height is always derived from the configured ratio.
                  coordWidgetScreen = getScreenPopup(iv_signature_widget);
                  dx = (int)(motionEvent.getRawX());
                  break;
                case MotionEvent.ACTION_MOVE:
                  x = (int)(motionEvent.getRawX());
                  y = (int)(motionEvent.getRawY());

                  // For example, width 300, ratio 3 and a 30-pixel move to the right give width
                  // 330 and height 110.
                  coordWidgetScreen.setWidth(coordWidgetScreen.getWidth() + (x - dx));
                  coordWidgetScreen.setHeight(Math.round(coordWidgetScreen.getWidth() / config.getWidgetRatio()));

                  // Salvaguarda
                  if (coordWidgetScreen.getWidth() < minSizeWidget) {
                    // Snaps back to the minimum and recomputes the height from the ratio, so the
                    // aspect ratio is kept.
                    coordWidgetScreen.setWidth(minSizeWidget);
                    coordWidgetScreen.setHeight(Math.round(coordWidgetScreen.getWidth() / config.getWidgetRatio()));
                  }

                  // Para mantener el widget dentro de la imagen
                  if (((coordWidgetScreen.getX0() + coordWidgetScreen.getWidth()) > coordDragScreen.getX1())) {
                    coordWidgetScreen.setWidth(coordDragScreen.getX1() - coordWidgetScreen.getX0());
                    coordWidgetScreen.setHeight(Math.round(coordWidgetScreen.getWidth() / config.getWidgetRatio()));
                  }
                  if (((coordWidgetScreen.getY0() + coordWidgetScreen.getHeight()) > coordDragScreen.getY1())) {
                    coordWidgetScreen.setHeight(coordDragScreen.getY1() - coordWidgetScreen.getY0());
                    coordWidgetScreen.setWidth(Math.round(coordWidgetScreen.getHeight() * config.getWidgetRatio()));
                  }

                  // The image gets the clamped size and the container gets that size plus one
                  // icon, then the container is moved again so the image's top-left corner stays
                  // where it was.
                  iv_signature_widget.getLayoutParams().width = coordWidgetScreen.getWidth();
                  iv_signature_widget.getLayoutParams().height = coordWidgetScreen.getHeight();
                  iv_signature_widget.requestLayout();
                  v_widget.getLayoutParams().width = coordWidgetScreen.getWidth() + sizeIconWidget;
                  v_widget.getLayoutParams().height = coordWidgetScreen.getHeight() + sizeIconWidget;
                  v_widget.requestLayout();
                  v_widget.setX(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getX0() - (sizeIconWidget / 2));
                  v_widget.setY(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getY0() - (sizeIconWidget / 2));

                  // Only dx is updated, because resizing ignores vertical movement.
                  dx = x;
                  break;
                default:
                  break;
              }
            } catch (Exception e) {
              if (m_view != null) {
                UtilSnackbar.show(m_view, getString(R.string.snackbar_error));
              }
            }
            return true;
          }
        });
      } else if (config.getWidgetType().equals("fixed") || config.getWidgetType().equals("field")) {
        // Fixed and field widgets show no icons, so the image loses its margins. The image then
        // starts at the container's own corner, which is where PositioningWidgetAsyncTask places
        // the computed page position.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iv_signature_widget.getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
      }

      toolbar = findViewById(R.id.toolbar_sign);
      setSupportActionBar(toolbar);
      actionBar = getSupportActionBar();
      if (actionBar != null) {
        updateDisplayHomeAsUpEnabled(true);
        // Origins 1 and 7 show a close icon as the up indicator; every other origin shows a back
        // arrow.
        actionBar.setHomeAsUpIndicator(origin == 1
            || origin == 7 ? R.drawable.icon_close : R.drawable.icon_arrow_back);
        actionBar.setDisplayShowTitleEnabled(false);
      }
      tv_toolbar_name = toolbar.findViewById(R.id.tv_toolbar_name);
      tv_toolbar_name.setText(config.getDocumentName() != null ? config.getDocumentName() : "");
      tv_toolbar_pagination = toolbar.findViewById(R.id.tv_toolbar_pagination);

      ll_general = toolbar.findViewById(R.id.ll_general);
      ll_positioning_manual = toolbar.findViewById(R.id.ll_positioning_manual);

      // The manual-positioning toolbar duplicates the widget's close and OK icons: cancel returns
      // to the idle state, OK validates the placement.
      if (config.getWidgetType().equals("manual")) {
        tv_cancel = toolbar.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            resetInterface();
          }
        });
        tv_ok = toolbar.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            validatePositioningManual();
          }
        });
      }

      fabSign = findViewById(R.id.btnSign);
      // The sign button starts disabled and unclickable; resetInterface enables it once the
      // document is loaded and viewLastPage allows it.
      updateButtonSign(false);
      fabSign.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          try {
            // The view and screen rectangles are measured again on each click, because rotation or
            // layout changes since the last measurement would make the stored ones stale.
            coordDocumentView = Util.getView(m_view);
            coordDeviceScreen = Coordinates.getResolutionDeviceScreen(m_layout);

            if (config.getWidgetType().equals("manual")) {
              // For example, on a 1080x1920 screen the minimum is 270. The check below rejects
              // manual placement when the visible drag box is narrower than that.
              minSizeWidget = Math.round(Math.min(coordDeviceScreen.getWidth(), coordDeviceScreen.getHeight()) / 4); // Tamaño mínimo del widget para posición manual

              // Antes de preparar el widget comprobamos que el box no es inferior al tamaño mínimo para posicionar manualmente
              coordDragScreen = getCoordinatesDragScreen(m_view, coordDeviceScreen, coordDocumentView);
              if (coordDragScreen.getWidth() < minSizeWidget) {
                UtilSnackbar.show(m_view, getString(R.string.text_radaee_error_positioning_manual));
                return;
              }
            }

            // With location enabled, the permission callbacks lead to preparateWidget whatever the
            // user answers; without it, the widget is prepared at once.
            if (addLocation) {
              requestPermissionLocation();
            } else {
              preparateWidget();
            }
          } catch (Exception e) {
            if (m_view != null) {
              UtilSnackbar.show(m_view, getString(R.string.snackbar_error));
            }
          }
        }
      });
      // Origin 13 gets no sign button. Only origins 4 and 5 get a reject button, which opens the
      // reason dialog.
      if (origin == 13) {
        fabSign.hide();
      }
      fabReject = findViewById(R.id.btnReject);
      if (origin == 4
          || origin == 5) {
        fabReject.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showDialogReason();
          }
        });
      } else {
        fabReject.hide();
      }

      m_view = m_layout.findViewById(R.id.pdf_view_radaee);
      // The Radaee listener is attached before any document is opened, so the first page-change
      // and page-display events are not missed.
      m_view.setListenerOnRadaee(listenerRadaee);

      UtilRadaee.init(); // Inicializamos Radae.

      try {
        // A false result from Global.Init is turned into an exception, so both failure paths show
        // the same "unsupported" error. The early return skips the rest of the setup, including
        // location and opening the document.
        if (!Global.Init(this)) { // Inicializar componentes.
          throw new Exception();
        }
      } catch (Exception e) {
        showError(getString(R.string.application_unsupported), "radaee-no-compatible");
        return;
      }
      if(m_layout != null) {
        // The listener runs on the first layout pass, gives the name and pagination texts half the
        // screen width each (540 pixels each on a 1080-wide screen), and then removes itself so it
        // runs only once.
        m_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout()
          {
            Log.d(TAG, "onGlobalLayout()");

            coordDeviceScreen = getResolutionDeviceScreen(m_layout);
            tv_toolbar_name.setWidth(coordDeviceScreen.getX1() / 2);
            tv_toolbar_pagination.setWidth(coordDeviceScreen.getX1() / 2);

            m_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
      }

      addLocation = !config.isJsigmode()
          && origin != 13
          && (customApk || custom || (origin != 1 && origin != 2 && origin != 3));

      // Only creates the location finder if permission is already granted; no prompt appears here.
      launchLocalitation();

      // Origins 1, 2 and 3 without direct saving of signed documents open the PDF at once. Every
      // other case first requests storage permission with code 101, whose grant opens the
      // document.
      boolean openDocument = (!config.isDocumentSignedSaveActivate()
          && (origin == 1
          || origin == 2
          || origin == 3));

      if (openDocument) {
        openDoc();
      } else {
        requestPermissionsStorage(101);
      }
    } catch (Exception e) {
      // Any failure while building the screen ends in Util.reset instead of a partly wired
      // activity.
      e.printStackTrace();
      Log.d(TAG, "Reinicio de app");
      Util.reset(this); // reinicio aplicación
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Log.d(TAG, "onConfigurationChanged()");

    // Dropping the PDF view rectangle forces the next user of it to measure it again at the new
    // size.
    coordDocumentView = null;
    if(m_layout != null) {
      m_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout()
        {
          Log.d(TAG, "onGlobalLayout()");

          coordDeviceScreen = getResolutionDeviceScreen(m_layout);
          tv_toolbar_name.setWidth(coordDeviceScreen.getX1() / 2);
          tv_toolbar_pagination.setWidth(coordDeviceScreen.getX1() / 2);
          // With the signing panel open, its size is recomputed for the new screen shape. This
          // also clears the drawing, because showViewSign calls sv_sign.clear.
          if (showViewSign) {
            preparateAndLaunchViewSign();
          }

          m_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }
  }

  @Override
  protected void onPause(){
    super.onPause();

    Log.d(TAG, "onPause()");

    // Leaving the screen with the panel open discards the drawing and disables the OK button, so
    // the user draws again after returning.
    if (showViewSign) {
      resetSignature();
    }
  }

  @Override
  public void onResume(){
    super.onResume();

    Log.d(TAG, "onResume()");

    UtilLocale.setApplicationLocale(this, origin);

    if(pauseAction != null){ // Actualiza el PauseAction porque puede llegar una nueva acción a ejecutar en el onResume
      // Lets any dialog that was queued while fragment state was saved be shown now that the
      // activity is resumed.
      pauseAction.resume();
    }

    // Applies pen settings or a changed ratio that may have been edited while the activity was in
    // the background.
    updateViewSignedWithPreferences();
  }

  @Override
  public void onBackPressed() {
    // The checks go in priority order: an active placement first, then the open panel, then the
    // origin-specific exit. During fixed or field placement, back does nothing.
    if (positioning) {
      if (config.getWidgetType().equals("manual")) {
        resetInterface();
      }
    } else if (showViewSign) {
      hideViewSign();
    } else {
      if (origin == 1) {
        finishAndRemoveTask();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
      } else if (origin == 2
          || origin == 3) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
      } else if (origin == 6) {
        // Origin 6 asks for confirmation through the exit dialog, and origin 5 asks for a reject
        // reason, instead of leaving at once.
        showDialogExitExternal();
      } else if (origin == 5) {
        showDialogReason();
      } else if (origin == 7){
        finishAndRemoveTask();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
      } else {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
      }
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Maps each origin to its exit like onBackPressed, but without the positioning and panel
    // checks. During placement the up button is hidden by updateDisplayHomeAsUpEnabled.
    if (origin == 1) {
      finishAndRemoveTask();
      overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    } else if (origin == 2
        || origin == 3) {
      exit();
    } else if (origin == 6) {
      showDialogExitExternal();
    } else if (origin == 5) {
      showDialogReason();
    } else if (origin == 7){
      finishAndRemoveTask();
      overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    } else {
      exit();
    }

    return true;
  }

  @Override
  protected void onDestroy(){
    Log.d(TAG, "onDestroy");

    // The view and document are closed before the cached PDF copy is deleted; this relies on
    // config being non-null.
    closeDoc();
    UtilDevice.removeFile(config.getPdfPathCache());

    super.onDestroy();
  }

  /*
  * -------------------------------------------------------------
  * Menú opciones
  * -------------------------------------------------------------
  * */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false shows no menu during placement; invalidateOptionsMenu in launchSign and
    // resetInterface rebuilds it afterwards.
    if (positioning) {
      return false;
    }
    if (origin != 13) {
      getMenuInflater().inflate(R.menu.menu_radaee, menu);
      // Lets MenuBuilder draw icons next to the overflow entries.
      if (menu instanceof MenuBuilder) {
        MenuBuilder m = (MenuBuilder) menu;
        m.setOptionalIconsVisible(true);
      }
      // Save and share are hidden for these origins and when signed documents are written directly
      // to storage.
      if (origin == 6
          || origin == 4
          || origin == 5
          || origin == 7
          || origin == 12
          || config.isDocumentSignedSaveActivate()
      ) {
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
      } else if ((origin == 2
          || hasSigned) &&
          loadDocument) {
        menu.findItem(R.id.save).setEnabled(true);
        menu.findItem(R.id.share).setEnabled(true);
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.signature:
        // Opened with request code 105, so onActivityResult re-reads the signature preferences
        // when the settings screen closes.
        Intent intentSignatureSettings = new Intent(this, SignatureSettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("origin", origin);
        intentSignatureSettings.putExtras(bundle);
        startActivityForResult(intentSignatureSettings, 105);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        return true;
      case R.id.save:
        requestPermissionsStorage(107);
        return true;
      case R.id.share:
        try {
          // Shares the copy in the app's files directory named after the current document name,
          // which FinalizeSignedAsyncTask may have changed to a de-duplicated name.
          Uri uriDoc = FileProvider.getUriForFile(this, "com.symedor.signply.files", new File(new File(getFilesDir(), ""), config.getDocumentName() + Ctes.EXTENSION_PDF));
          Share.run(this, uriDoc);
        } catch (Exception e) {
          e.printStackTrace();
          UtilSnackbar.show(m_view, getString(R.string.error_share));
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /*
  * -------------------------------------------------------------
  * Localitación
  * -------------------------------------------------------------
  * */

  private void launchLocalitation(){ // Obtiene localitación si tiene permisos.
    if(addLocation){
      // Only builds the finder when permission is already granted and none exists; it never asks
      // for permission itself.
      if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        if(locationFinder == null){
          locationFinder = new LocationFinder(this);
        }
      }
    }
  }

  /*
  * -------------------------------------------------------------
  * Apertura, cierre, guardar y compartir Document
  * -------------------------------------------------------------
  * */
  private void openDoc(){
    m_doc = new Document();
    // Document.Open returns a status code that processOpenDocResult turns into either the loading
    // task or an error dialog.
    int err = m_doc.Open(config.getPdfPathCache(), config.getPdfPassword());
    processOpenDocResult(err);
  }

  private void closeDoc(){
    // The view releases the document before Document.Close runs. Global.RemoveTmp runs even when
    // no document was open.
    if (m_doc != null) {
      if (m_view != null) {
        m_view.PDFClose();
      }
      m_doc.Close();
      m_doc = null;
    }
    Global.RemoveTmp();
  }

  private void exitActivity(){
    // Used when required storage permission is refused. Origin 6 reports a failure exit, origins 1
    // and 7 remove the task, and the rest just finish.
    if (origin == 6) {
      exitKO(this);
    } else if (origin == 7) {
      finishAndRemoveTask();
      overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    } else if (origin == 1) {
      finishAndRemoveTask();
      overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    } else {
      exit();
    }
  }

  private void exit(){
    finish();
    overridePendingTransition(R.anim.right_in, R.anim.right_out);
  }

  private void showSettingsDialog(final int req) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    // Request code 107 is saving, 101 is opening the document, and anything else is treated as the
    // optional location request (103).
    if (req == 107) {

      builder.setTitle(R.string.permission_necessary_title);
      builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_recent_documents_fragment);

    } else if (req == 101) {

      builder.setTitle(R.string.permission_necessary_title);
      if(origin == 4 || origin == 5) {
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_radaee_activity_origin_asynchronous);
      }else if(origin == 6 || origin == 7) {
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_radaee_activity_origin_external_and_protocol);
      } else {
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_radaee_activity_document_save_activate);
      }
    } else {
      builder.setTitle(R.string.permission_optional_title);
      builder.setMessage(R.string.permission_ACCESS_FINE_LOCATION);
    }

    builder.setPositiveButton(R.string.permission_goto_settings, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Opens the app settings with the same request code, so onActivityResult checks the
        // permission again when the user returns.
        openSettings(req);
      }
    });
    builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Cancelling the open-document request leaves the activity, cancelling the location
        // request continues signing without location, and cancelling a save just closes the
        // dialog.
        if(req == 101){
          exitActivity();
        } else if(req == 103){
          preparateWidget();
        }
      }
    });
    builder.show();
  }

  // Navigating to App Settings & get the result back in onActivityResult
  private void openSettings(int requestCode) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    // The result code from the settings screen is not used; onActivityResult queries the
    // permission state directly.
    startActivityForResult(intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On return from settings, saving happens only if both storage permissions are now granted.
    // The open-document case exits when they are still missing, and the location case always
    // continues to the widget.
    if(requestCode == 107){
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
          && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        saveDocument();
      }
    } else if (requestCode == 101) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
          && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        openDoc();
      } else {
        exitActivity();
      }
    } else if (requestCode == 103) {
      preparateWidget();
    } else if (requestCode == 105) {
      updateViewSignedWithPreferences();  // Para que cuando se cierre actualicé la configuración por si ha sido modificada.
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void onFail(String msg, String error) {
    // Adds a full stop to the message before handing it to the common error dialog.
    showError(msg + ".", error);
  }

  private void processOpenDocResult(int err) {
    switch (err) {
      // 0 means the document opened. Each failure code gets its own message and an error code that
      // showError forwards to analytics for origins 4 and 5.
      case 0:
        new OpenDocTask(this).execute();
        break;
      case -1:
        onFail(getString(R.string.failed_invalid_password), "radaee-password-no-valido");
        break;
      case -2:
        onFail(getString(R.string.failed_encryption), "radaee-documento-cifrado");
        break;
      case -3:
        onFail(getString(R.string.failed_invalid_format), "radaee-archivo-invalido");
        break;
      case -10:
        onFail(getString(R.string.failed_invalid_path), "radaee-acceso-denegado");
        break;
      default:
        onFail(getString(R.string.failed_unknown), "radaee-error-desconocido");
    }
  }

  /**
   * Solicita al usuario permisos de lectura y escritura en almacenamiento externo.
   */
  private void requestPermissionsStorage(int request) {
    // Orientation is locked while the system permission prompt is up and released in the callback,
    // so rotation cannot recreate the activity mid-request.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    Dexter.withContext(this)
        .withPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        .withListener(new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // When all permissions are granted, request 107 saves and 101 opens. Any refusal,
            // permanent or not, shows the same settings dialog.
            if (report.areAllPermissionsGranted()) {
              if (request == 107) {
                saveDocument();
              } else if (request == 101) {
                openDoc();
              }
            } else {
              if(report.isAnyPermissionPermanentlyDenied()){
                showSettingsDialog(request);
              } else {
                showSettingsDialog(request);
              }
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            // Continues straight to the system prompt without showing an explanation first.
            token.continuePermissionRequest();
          }
        }).onSameThread().check();
  }

  /**
   * Solicita permiso de localización.
   */
  private void requestPermissionLocation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    Dexter.withContext(this)
        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        .withListener(new PermissionListener() {
          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Once granted, preparateWidget calls launchLocalitation, which now finds the
            // permission and creates the finder.
            preparateWidget();
          }
          @Override
          public void onPermissionDenied(PermissionDeniedResponse response) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // A permanent denial continues signing without location. A plain denial offers the
            // settings screen through request code 103.
            if(response.isPermanentlyDenied()){
              preparateWidget();
            } else {
              showSettingsDialog(103);
            }
          }
          @Override
          public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            token.continuePermissionRequest();
          }
        }).onSameThread().check();
  }

  /*
  * -------------------------------------------------------------
  * Firma
  * -------------------------------------------------------------
  * */

  private void updateConfigurationFromPreferences() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Each update pulls its part of the user's signature settings from shared preferences into
    // config; sign-all-pages is only read for manual placement.
    config.updateInformationFromPreferences(this, preferences);
    config.updateRatioFromPreferences(preferences);
    config.updateTspFromPreferences(preferences);
    if (config.getWidgetType().equals("manual")) {
      config.updateSignAllPages(preferences);
    }
  }

  private void preparateWidget() {
    // User preferences only override the configuration for origins 1, 2 and 3 when neither custom
    // flag is set.
    if (!customApk && !custom && (origin == 1 || origin == 2 || origin == 3)) {
      updateConfigurationFromPreferences();
    }

    // Called again because location permission may have been granted just before this call.
    launchLocalitation();

    // Preparamos las coordenadas del widget
    if (config.getWidgetType().equals("manual")) { // Se posiciona arriba
      // In manual mode this box only sizes the drawing panel. For example, a 1080-wide screen and
      // ratio 3 give 1080x360 at the origin.
      int width = coordDeviceScreen.getWidth();
      int height = Math.round(width / config.getWidgetRatio());
      coordWidgetPDF = new Coordinates(0,0, width, height);
    } else if (config.getWidgetType().equals("fixed") || config.getWidgetType().equals("field")) {
      // The configured rectangle becomes corners. For example, x 100, y 200, width 300 and height
      // 100 give (100, 200) to (400, 300) on the configured page.
      int x0 = config.getWidgetX();
      int y0 = config.getWidgetY();
      int x1 = config.getWidgetX() + config.getWidgetWidth();
      int y1 = config.getWidgetY() + config.getWidgetHeight();
      int page = config.getWidgetPage();
      coordWidgetPDF = new Coordinates(x0, y0, x1, y1, page);
    }

    // Outside jsigmode the user draws first. In jsigmode the signature image comes from config, so
    // the buttons are hidden and placement starts at once.
    if (!config.isJsigmode()) { // Multifirma
      preparateAndLaunchViewSign(); // Prepara y lanza el ViewSign
    } else { // Jsigmode. Es necesario preparar el widget.
      hideFAB(fabSign);
      hideFAB(fabReject);
      (new PositioningWidgetAsyncTask(this)).execute();
    }
  }

  private void validatePositioningManual() {
    // Obtenemos y validamos los datos del widget

    coordWidgetScreen = getScreenPopup(iv_signature_widget);
    // Converts the image rectangle into PDF-view coordinates so the layout can map both corners to
    // pages.
    Coordinates coordDocWidget = ScreenToScreenPDF(coordWidgetScreen, coordDocumentView);

    PDFLayout.PDFPos pPos0 = m_view.getLayout().vGetPos(coordDocWidget.getX0(), coordDocWidget.getY0());
    PDFLayout.PDFPos pPos1 = m_view.getLayout().vGetPos(coordDocWidget.getX1(), coordDocWidget.getY1());

    // A widget that spans two pages is refused and the user may keep adjusting it.
    if (pPos0.pageno != pPos1.pageno) {
      UtilSnackbar.show(m_layout, getString(R.string.error_widget_different_page));
      return;
    }

    // Hides the icons and the dashed background, leaving only the signature image on screen while
    // signing runs.
    iv_close_widget.setVisibility(View.INVISIBLE);
    iv_resize_widget.setVisibility(View.INVISIBLE);
    iv_ok_widget.setVisibility(View.INVISIBLE);
    iv_signature_widget.setBackground(null);

    // vGetPos numbers pages from 0 while the page rectangle numbers them from 1, matching the page
    // - 1 conversion used for fixed widgets.
    coordDocWidget.setPage(pPos0.pageno + 1);

    coordWidgetPDF = ScreenPDFToPDF(m_view, coordDocWidget);

    config.setWidgetX(coordWidgetPDF.getX0());
    config.setWidgetY(coordWidgetPDF.getY0());
    config.setWidgetWidth(coordWidgetPDF.getWidth());
    config.setWidgetHeight(coordWidgetPDF.getHeight());
    // When signing on all pages, the page is stored as 0 instead of the page the widget was
    // dropped on.
    config.setWidgetPage(config.isWidgetSignAllPages() ? 0 : coordWidgetPDF.getPage());

    launchSign();
  }

  private void centerWidgetScreen() {
    // The drag box is recomputed for the current scroll and zoom before the widget is sized.
    coordDragScreen = getCoordinatesDragScreen(m_view, coordDeviceScreen, coordDocumentView);

    int w;
    // Narrow ratios use a quarter of the shorter side as width, wider ones three eighths. For
    // example, 1080x1920 with ratio 3 gives width 405 and height 135.
    if (config.getWidgetRatio() <= 2) {
      w = Math.min(coordDeviceScreen.getWidth(), coordDeviceScreen.getHeight()) / 4;
    } else {
      w = (Math.min(coordDeviceScreen.getWidth(), coordDeviceScreen.getHeight()) * 3) / 8;
    }
    int h = Math.round(w / config.getWidgetRatio());

    // The size is clamped to the drag box by width first and then by height, keeping the ratio
    // each time.
    if (w > coordDragScreen.getWidth()) {
      w = coordDragScreen.getWidth();
      h = Math.round(w / config.getWidgetRatio());
    }
    if (h > coordDragScreen.getHeight()) {
      h = coordDragScreen.getHeight();
      w = Math.round(h * config.getWidgetRatio());
    }

    iv_signature_widget.getLayoutParams().width = w;
    iv_signature_widget.getLayoutParams().height = h;
    iv_signature_widget.requestLayout();

    int wV = w + sizeIconWidget;
    int hV = h + sizeIconWidget;
    v_widget.getLayoutParams().width = wV;
    v_widget.getLayoutParams().height = hV;
    v_widget.requestLayout();

    // Centres the container horizontally in the drag box. For example, a box from 100 to 900 and a
    // container 451 wide give x 324.
    v_widget.setX(coordDragScreen.getX0() + (coordDragScreen.getWidth() - wV) / 2);
    v_widget.setY((coordDragScreen.getY0() + (coordDragScreen.getHeight() - hV - (toolbar != null ? toolbar.getHeight() : 0))) / 2);
  }

  private void preparateAndLaunchViewSign() {
    // The panel scale is the smaller of the width fit and the height fit. The height budget is a
    // fraction of the screen minus the title and button bars. For example, a 1080x360 widget on a
    // 1080-wide screen with 600 pixels available gives scaleW 1 and scaleH about 1.67, so the
    // panel is 1080x360.
    float scaleW = (float) coordDeviceScreen.getWidth() / (float) coordWidgetPDF.getWidth();
    int orientation = getResources().getConfiguration().orientation;
    float scaleH = (orientation
            == Configuration.ORIENTATION_PORTRAIT ? Ctes.MAX_HEIGHT_ORIENTATION_PORTRAIT
            : Ctes.MAX_HEIGHT_ORIENTATION_LANDSCAPE) * (float) coordDeviceScreen.getHeight()
        - cl_title_sign.getMeasuredHeight() - cl_buttons_signature.getMeasuredHeight();
    scaleH /= (float) coordWidgetPDF.getHeight();

    float scale = Math.min(scaleW, scaleH);

    ViewGroup.LayoutParams params = sv_sign.getLayoutParams();
    params.width = Math.round(coordWidgetPDF.getWidth() * scale);
    params.height = Math.round(coordWidgetPDF.getHeight() * scale);
    sv_sign.setLayoutParams(params);

    showViewSign(); // ViewSign
  }


  /**
   * Lanza la firma.
   */
  private void launchSign() {
    // Placement ends here: the normal toolbar returns, the menu is rebuilt (still empty until
    // positioning is false) and the up button is hidden while signing runs.
    hideToolbarPositioningManual();
    positioning = false;
    invalidateOptionsMenu();
    updateDisplayHomeAsUpEnabled(false);

    (new SignAsyncTask(this)).execute();
  }

  private void updateDisplayHomeAsUpEnabled(boolean visible) {
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(visible);
    }
  }

  /*
  * -------------------------------------------------------------
  * Boton firmar
  * -------------------------------------------------------------
  * */
  private void updateButtonSign(boolean enabled) {
    if (fabSign != null) {
      // The disabled state swaps the icon and makes the button unclickable, so no signature can
      // start before the last-page rule is met.
      if (enabled) {
        fabSign.setImageResource(R.drawable.fab_sign);
        fabSign.setClickable(true);
      } else {
        fabSign.setImageResource(R.drawable.fab_sign_disabled);
        fabSign.setClickable(false);
      }
      fabSign.invalidate();
    }
  }

  /*
  * -------------------------------------------------------------
  * Gestión de ViewSign
  * -------------------------------------------------------------
  * */
  private void updateBottonViewSignOk(boolean enabled) {
    // The OK button of the panel is enabled only once enough points are drawn, and disabled again
    // on reset or when the panel reopens.
    if (iv_ok_sign != null) {
      if (enabled) {
        iv_ok_sign.setImageResource(R.drawable.icon_ok_signed);
        iv_ok_sign.setBackground(getResources().getDrawable(R.drawable.background_round_view_sign_button, null));
        iv_ok_sign.setClickable(true);
      } else {
        iv_ok_sign.setImageResource(R.drawable.icon_ok_disabled_signed);
        iv_ok_sign.setBackground(getResources().getDrawable(R.drawable.background_round_view_sign_button_disabled, null));
        iv_ok_sign.setClickable(false);
      }
    }
  }

  /**
   * Muestra el ViewSign para dibujar la firma.
   */
  private void showViewSign() {
    showViewSign = true;
    // Each opening starts with an empty drawing and a disabled OK button.
    updateBottonViewSignOk(false);
    sv_sign.clear();
    hideFAB(fabSign);
    hideFAB(fabReject);
    // The blocking layer comes to the front before the panel, and the panel is brought forward
    // last so it stays on top of both.
    ly_block_screen.bringToFront();
    // Freezing the PDF view stops it from scrolling while the user draws.
    m_view.setStatus(false); // inmovilizar view pdf
    showViewSignAnimation();
    v_sign.bringToFront();
  }

  /**
   * Oculta el ViewSign.
   */
  private void hideViewSign() {
    showViewSign = false;
    sv_sign.clear();
    hideViewSignAnimation();
    // The buttons return and the PDF view is unfrozen only after the slide-out animation, whose
    // duration is the same delay.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showFAB(fabSign);
        // The reject button only comes back for origins 4 and 5, matching where onCreate attached
        // its listener.
        if (origin == 4
            || origin == 5) {
          showFAB(fabReject);
        }
        if(m_view != null){
          m_view.bringToFront();
          m_view.setStatus(true); // liberar view pdf
        }
      }
    }, Ctes.TIME_STEP_VIEW_SIGNATURE);
  }

  /**
   * Muestra animación para mostrar ViewSign.
   */
  private void showViewSignAnimation() {
    // Starts one panel height below its place and slides up. fillAfter keeps the final position
    // once the animation ends.
    TranslateAnimation animation = new TranslateAnimation(
        0.0f, 0.0f,
        v_sign.getHeight(), 0.0f
    );
    animation.setDuration(Ctes.TIME_STEP_VIEW_SIGNATURE);
    animation.setFillAfter(true);
    v_sign.startAnimation(animation);
  }

  /**
   * Muestra animación para ocultar ViewSign.
   */
  private void hideViewSignAnimation() {
    // Slides the panel down by its own height; fillAfter keeps it off screen afterwards.
    TranslateAnimation animation = new TranslateAnimation(
        0.0f, 0.0f,
        0.0f, v_sign.getHeight()
    );
    animation.setDuration(Ctes.TIME_STEP_VIEW_SIGNATURE);
    animation.setFillAfter(true);
    v_sign.startAnimation(animation);
  }

  /**
   * Aplica al ViewSign la configuración guardada en preferencias.
   */
  private void updateViewSignedWithPreferences() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Only when preferences may override config, and only while the panel is open: a changed
    // capture ratio closes the panel and rebuilds it with the new ratio once the close animation
    // has had time to finish.
    if (!customApk && !custom && (origin == 1 || origin == 2 || origin == 3)) {
      // Si ha cambiado el ratio con el ViewSign visible, se vuelve a preparar el widget
      if (preferences.contains("signature-capture-ratio")
          && UtilPreference.getPreferenceInt(this, "signature-capture-ratio", (int) Ctes.DEFAULT_RATIO) != config.getWidgetRatio()
          && showViewSign) {
        hideViewSign();
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            preparateWidget();
          }
        }, Ctes.TIME_STEP_VIEW_SIGNATURE);
      }
      updateConfigurationFromPreferences();
    }
    // Pen width and colour are applied only when the user has stored them, leaving SignatureView's
    // own defaults otherwise.
    if (preferences.contains("signature-capture-pen-width")) {
      sv_sign.setPenWidth(UtilPreference.getPreferenceInt(this, "signature-capture-pen-width", Ctes.DEFAULT_PEN_WIDTH));
    }
    if (preferences.contains("signature-capture-pen-color")) {
      sv_sign.setPenColor(UtilPreference.getPreferenceInt(this, "signature-capture-pen-color", Ctes.DEFAULT_PEN_COLOR));
    }
  }

  /*
  * -------------------------------------------------------------
  * Eventos ViewSign y SignatureView
  * -------------------------------------------------------------
  * */
  private SignatureView.OnMinPointsOKListener changeListenerMinPointsOK = new SignatureView.OnMinPointsOKListener() {
    @Override
    public void onMinPointsOK(View view, int percentaje) {
      // The percentage is clamped to 0..100. The bar turns grey below 25, orange from 25, yellow
      // from 50 and green above 75.
      if (percentaje < 0) {
        percentaje = 0;
      }
      if (percentaje > 100) {
        percentaje = 100;
      }
      if(pb_points_sign != null){
        pb_points_sign.setProgress(percentaje);
        if (percentaje < 25) {
          pb_points_sign.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_gray, null));
        } else if (percentaje >= 25 && percentaje < 50) {
          pb_points_sign.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_orange, null));
        } else if (percentaje >= 50 && percentaje < 75) {
          pb_points_sign.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_yellow, null));
        } else if (percentaje > 75) {
          pb_points_sign.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_green, null));
        }
      }
      // The OK button enables at 25 percent; this listener does not disable it again, only
      // resetSignature and showViewSign do.
      if (percentaje >= 25) {
        updateBottonViewSignOk(true);
      }
    }
  };

  private SignatureView.OnMaxTimeListener changeListenerMaxTime = new SignatureView.OnMaxTimeListener() {
    @Override
    public void onMaxTime(View view) {
      try {
        // The capture timer is stopped before the dialog is shown. The dialog cannot be cancelled,
        // and its positive button clears the drawing.
        sv_sign.clearHandlerTime();
        DialogFragment dialogFragment = new DialogTimeExceededSignedFragment();
        dialogFragment.setCancelable(false);
        getPauseAction().pause(
                RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
                () -> dialogFragment.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
        );
      } catch (Exception e) {
      }
    }
  };

  @Override
  public void onPositiveClickDialogTimeExceededSigned(DialogFragment dialog) {
    resetSignature();
  }

  private void resetSignature() {
    // Clears the strokes and disables OK, leaving the panel open for a new attempt.
    updateBottonViewSignOk(false);
    sv_sign.clear();
  }

  private void okSignature() {
    showViewSign = false;
    // endSignature runs before the positioning task reads the bitmap. The floating buttons stay
    // hidden because placement follows immediately.
    sv_sign.endSignature();
    hideViewSignAnimation();
    m_view.bringToFront();
    (new PositioningWidgetAsyncTask(this)).execute();
  }

  /*
  * -------------------------------------------------------------
  * Eventos Radaee
  * -------------------------------------------------------------
  * */
  private RadaeePDFLayoutView.OnRadaee listenerRadaee = new RadaeePDFLayoutView.OnRadaee() {
    @Override
    public void onPageChanged(int page) {
      if (tv_toolbar_pagination != null) {
        // Pages are numbered from 0 by the viewer. For example, page 2 of 10 shows "3" and "10".
        tv_toolbar_pagination.setText(String.format(getString(R.string.text_toolbar_pagination), String.valueOf(page + 1), String.valueOf(numPages)));
      }
    }

    @Override
    public void onPageDisplayed() {
      Log.d(TAG, "onPageDisplayed");
      // Nothing runs until the first layout pass has measured the screen.
      if (coordDeviceScreen != null) {
        if (positioning) {
          // After a rotation the view rectangle was cleared, so it is measured again before the
          // drag box is recomputed for the new scroll and zoom.
          if (coordDocumentView == null) {
            coordDocumentView = Util.getView(m_view);
          }
          coordDragScreen = getCoordinatesDragScreen(m_view, coordDeviceScreen, coordDocumentView);
          coordWidgetScreen = getScreenPopup(iv_signature_widget);

          // Si el tamaño del widget es menor que el tamaño mínimo para posicionar manualmente
          if (coordWidgetScreen.getWidth() < minSizeWidget) {
            resetInterface();
            UtilSnackbar.show(m_view, getString(R.string.text_radaee_error_positioning_manual));
            return;
          }

          // Para evitar que el widget se drage más allá del box, matenerlo dentro (solo para la posición del widget).
          if (coordWidgetScreen.getWidth() > coordDragScreen.getWidth()) {
            coordWidgetScreen.setWidth(coordDragScreen.getWidth());
            coordWidgetScreen.setX1(coordWidgetScreen.getX0() + coordWidgetScreen.getWidth());
            coordWidgetScreen.setHeight(Math.round(coordDragScreen.getWidth() / config.getWidgetRatio()));
            coordWidgetScreen.setY1(coordWidgetScreen.getY0() + coordWidgetScreen.getHeight());

            iv_signature_widget.getLayoutParams().width = coordWidgetScreen.getWidth();
            iv_signature_widget.getLayoutParams().height = coordWidgetScreen.getHeight();
            iv_signature_widget.requestLayout();
          }
          if (coordWidgetScreen.getHeight() > coordDragScreen.getHeight()) {
            coordWidgetScreen.setHeight(coordDragScreen.getHeight());
            coordWidgetScreen.setY1(coordWidgetScreen.getY0() + coordWidgetScreen.getHeight());
            coordWidgetScreen.setWidth(Math.round(coordWidgetScreen.getHeight() * config.getWidgetRatio()));
            coordWidgetScreen.setX1(coordWidgetScreen.getX0() + coordWidgetScreen.getWidth());

            iv_signature_widget.getLayoutParams().width = coordWidgetScreen.getWidth();
            iv_signature_widget.getLayoutParams().height = coordWidgetScreen.getHeight();
            iv_signature_widget.requestLayout();
          }
          // Then it is pushed back inside horizontally and vertically. Only the corrected axis is
          // written to the container, offset by half an icon.
          if (coordWidgetScreen.getX0() < coordDragScreen.getX0()) {
            coordWidgetScreen.setX0(coordDragScreen.getX0());
            coordWidgetScreen.setX1(coordWidgetScreen.getX0() + coordWidgetScreen.getWidth());
            v_widget.setX(coordWidgetScreen.getX0() - (sizeIconWidget / 2));
          } else if (coordWidgetScreen.getX1() > coordDragScreen.getX1()) {
            coordWidgetScreen.setX1(coordDragScreen.getX1());
            coordWidgetScreen.setX0(coordWidgetScreen.getX1() - coordWidgetScreen.getWidth());
            v_widget.setX(coordWidgetScreen.getX0() - (sizeIconWidget / 2));
          }
          if (coordWidgetScreen.getY0() < coordDragScreen.getY0()) {
            coordWidgetScreen.setY0(coordDragScreen.getY0());
            coordWidgetScreen.setY1(coordWidgetScreen.getY0() + coordWidgetScreen.getHeight());
            v_widget.setY(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getY0() - (sizeIconWidget / 2));
          } else if (coordWidgetScreen.getY1() > coordDragScreen.getY1()) {
            coordWidgetScreen.setY1(coordDragScreen.getY1());
            coordWidgetScreen.setY0(coordWidgetScreen.getY1() - coordWidgetScreen.getHeight());
            v_widget.setY(ScreenToScreenPDF(coordWidgetScreen, coordDocumentView).getY0() - (sizeIconWidget / 2));
          }
        } else { // No está en posicionando manual
          if (config.isViewLastPage()) {
            // Outside placement, the bottom-right screen corner is mapped to a page. The local
            // pPos hides the field of the same name, so the saved view position is not touched
            // here.
            PDFLayout.PDFPos pPos = m_view.getLayout().vGetPos(coordDeviceScreen.getX1(), coordDeviceScreen.getY1());
            // The button is enabled when that corner lies on the last page and its y is within 15
            // percent of the first page's height divided by the view scale.
            if (pPos.pageno + 1 == numPages
                && pPos.y <= m_view.PDFGetDoc().GetPageHeight(0) / m_view.PDFGetScale() * 0.15f) { // Muestra el botón si se ve parte de la última página.
              viewLastPage = true;
              updateButtonSign(true);
            }
          }
        }
      }
    }
  };

  /*
  * -------------------------------------------------------------
  * Subclases
  * -------------------------------------------------------------
  * */
  private class OpenDocTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Opens the already-loaded Document into the view. Its background step does nothing, so all
     * the work happens in onPostExecute on the main thread.
     */
    private Context context;
    private ProgressDialogFragment progressDialog;
    private Handler handler;
    private Runnable runable;

    public OpenDocTask(Context context) {
      this.context = context;
    }
    protected void onPreExecute() {
      handler = new Handler();
      runable = new Runnable() {
        @Override
        public void run() {
          progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.loading_pdf));
          progressDialog.setCancelable(false);
          getPauseAction().pause(
                  RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
                  () -> progressDialog.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
          );
        }
      };
      // The progress dialog is only scheduled for one second later; if onPostExecute removes the
      // runnable first, it never appears.
      handler.postDelayed(runable, 1000);
    }
    protected Integer doInBackground(Void... args) {
      return null;
    }
    protected void onPostExecute(Integer res) {
      try{
        m_view.PDFOpen(m_doc, null);
        // The page count and the loaded flag must be set before resetInterface, which uses
        // loadDocument to enable the sign button.
        numPages = m_view.PDFGetDoc().GetPageCount();
        loadDocument = true;

        resetInterface();

        // After a signature, the view zooms back to the saved position with the ratio of the old
        // scale to the new one. Otherwise, with auto-sign, the sign button is clicked
        // programmatically after 500 ms.
        if (hasSigned) {
          m_view.PDFSetZoom(0, 0, pPos, vScale / m_view.PDFGetScale());
        } else if (config.isAutoSign()) {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              if (fabSign != null){
                fabSign.callOnClick();
              }
            }
          }, 500);
        }
      } catch (Exception e) {
        Log.d(TAG, "[OpenDocTask - onPostExecute] Exception: " + e.getMessage());
        // Open failures go to the error dialog with the exception text.
        showError(e.getMessage(), "radaee-exception");
      } finally {
        // The dialog is dismissed even when state is saved. pauseAction is dropped together with
        // it, so the next dialog gets a fresh instance.
        if(progressDialog != null){
          try {
            progressDialog.dismissAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }

          progressDialog = null;
          pauseAction = null;
        }
        if(handler != null){
          handler.removeCallbacks(runable);
        }
      }
    }
  }

  /**
   * Prepares the signature image and either starts interactive manual placement or computes the
   * fixed or field position and starts signing.
   */
  private class PositioningWidgetAsyncTask extends AsyncTask<Void, Void, Void>
  {
    private Context context;
    private boolean hasError = false;
    private String msgError = "";
    private Bitmap bitmapTransparent;

    public PositioningWidgetAsyncTask(Context context)
    {
      this.context = context;
    }

    private void setError(String msg){
      hasError = true;
      msgError = msg;
    }

    @Override
    protected void onPreExecute()
    {
      // Orientation stays locked and positioning is true until placement finishes or fails.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      positioning = true;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try {
        // Preparación bitmap
        if (!config.isJsigmode()) { // Multifirma
          // A drawn signature has its white pixels made transparent. A jsigmode image is decoded
          // from the base64 JPG in config, and an empty decode leaves the bitmap null.
          bitmapTransparent = Image.makeTransparent(sv_sign.getBitmap(), Color.WHITE);
        } else { // Jsigmode (imagen de la rúbrica en base64)
          byte[] array = Base64.decode(config.getWidgetJpgB64().getBytes(), Base64.DEFAULT);
          if (array != null && array.length > 0) {
            bitmapTransparent = BitmapFactory.decodeByteArray(array, 0, array.length);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.d(TAG, "[PositioningWidgetAsyncTask - doInBackground] Exception: " + e.getMessage());
        // Failures are only recorded here and raised in onPostExecute on the main thread.
        setError(getString(R.string.snackbar_error));
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void res)
    {
      try {
        if (hasError) {
          throw new ExceptionSignply(msgError, "radaee-posicionamiento-manual");
        } else { // OK
          if (config.getWidgetType().equals("manual")) {
            // Re-measures the view when a rotation cleared it, then the drag box used by
            // centerWidgetScreen.
            if (coordDocumentView == null) {
              coordDocumentView = getView(m_view);
            }
            coordDragScreen = getCoordinatesDragScreen(m_view, coordDeviceScreen, coordDocumentView);

            showToolbarPositioningManual();
            initWidgetPositioningManual();

            // The icon width is read after the icons are made visible, and rounded up to even for
            // exact half-icon offsets.
            sizeIconWidget = iv_close_widget.getWidth();
            if (sizeIconWidget % 2 != 0) { // Para que sea par.
              sizeIconWidget += 1;
            }

            iv_signature_widget.setImageBitmap(bitmapTransparent);
            centerWidgetScreen();
            // The PDF view is unfrozen and rotation is allowed, so the user can scroll, zoom and
            // rotate while the widget floats on top; onPageDisplayed keeps it inside the box.
            m_view.setStatus(true);
            v_widget.setVisibility(View.VISIBLE);
            v_widget.bringToFront();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // liberamos para rotar dispositivo
          } else if (config.getWidgetType().equals("fixed") || config.getWidgetType().equals("field")) {
            updateDisplayHomeAsUpEnabled(false);
            initWidgetPositioningFixed();

            // Configured pages are numbered from 1, while the viewer numbers them from 0; page 0
            // (all pages) shows the first page.
            int numPage = coordWidgetPDF.getPage() == 0 ? 0 : coordWidgetPDF.getPage() - 1;
            m_view.reset();
            m_view.PDFGotoPage(numPage);

            // The page rectangle converted to view coordinates plus the page's own offset, minus
            // the current scroll, gives the widget's screen position.
            Coordinates coordWidgetDoc = PDFToScreenPDF(m_view, coordWidgetPDF);
            Coordinates coordPagePDF = getPageScreenPDF(m_view, numPage);

            int x0 = Math.round((coordPagePDF.getX0() + coordWidgetDoc.getX0()) - m_view.PDFGetX());
            int y0 = Math.round((coordPagePDF.getY0() + coordWidgetDoc.getY0()) - m_view.PDFGetY());

            Coordinates coordDeviceScreenPDF = getDeviceScreenPDF(m_view, coordDeviceScreen, coordDocumentView);
            // When the widget ends below the visible area the view scrolls. A widget taller than
            // the screen has its top aligned to the top of the screen. Otherwise its bottom is
            // aligned to the bottom: for example, with visible y 0..1600 and a widget from 1500 to
            // 1700, the offset is 100, the view scrolls by 100 and the widget appears at 1400.
            if ((coordPagePDF.getY0() + coordWidgetDoc.getY0()) > coordDeviceScreenPDF.getY1()
                || (coordPagePDF.getY0() + coordWidgetDoc.getY1()) > coordDeviceScreenPDF.getY1()) { // Si el widget se sale abajo
              int offSetY = 0;
              if (coordWidgetDoc.getHeight() > coordDeviceScreenPDF.getHeight()) { // Si el height del widget es mayor que el height de pantalla
                offSetY = coordPagePDF.getY0() + coordWidgetDoc.getY0() - coordDeviceScreenPDF.getY0();
                y0 = 0;
              } else {
                offSetY = coordPagePDF.getY0() + coordWidgetDoc.getY1() - coordDeviceScreenPDF.getY1();
                y0 -= offSetY;
              }
              m_view.getLayout().vSetY(coordDeviceScreenPDF.getY0() + offSetY);
            }

            iv_signature_widget.setImageBitmap(bitmapTransparent);
            // The image gets exactly the on-page size; with margins removed in onCreate it fills
            // the container from its corner.
            iv_signature_widget.getLayoutParams().width = coordWidgetDoc.getWidth();
            iv_signature_widget.getLayoutParams().height = coordWidgetDoc.getHeight();
            iv_signature_widget.requestLayout();

            v_widget.setX(x0);
            v_widget.setY(y0);
            v_widget.setVisibility(View.VISIBLE);
            v_widget.bringToFront();

            // Signing starts 500 ms after the widget is shown.
            new Handler().postDelayed(new Runnable() {@Override public void run() {launchSign();}}, 500);
          }
        }
      } catch (Exception e) {
        // Any failure shows the exception message and returns the screen to its idle state.
        Log.d(TAG, "[PositioningWidgetAsyncTask - onPostExecute] Exception: " + (e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage()));
        UtilSnackbar.showException(context, m_view, e);
        resetInterface();
      }
    }
  }

  /**
   * Runs the signature itself: it builds the biometric payload, calls the signing service and
   * either hands over to finalisation or reports the error.
   */
  private class SignAsyncTask extends AsyncTask<Void, Void, Void>
  {
    private Context context;
    private ProgressDialogFragment progressDialog;
    private boolean hasError = false;
    private String msgError = "";
    private int codeError;
    private boolean licenseError;
    private String strImageB64;
    private String strPointsB64;
    private String sha512;

    public SignAsyncTask(Context context)
    {
      this.context = context;
    }

    private void setError(String msg, int code, boolean licenseError){
      hasError = true;
      msgError = msg;
      codeError = code;
      this.licenseError = licenseError;
    }

    @Override
    protected void onPreExecute()
    {
      // Orientation stays locked until onPostExecute's finally block releases it.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.text_signing));
      progressDialog.setCancelable(false);
      getPauseAction().pause(
              RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
              () -> progressDialog.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
      );
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        if (!config.isJsigmode()) { // Multifirma
          // Preparación biométricos
          sha512 = SHA512.calculateFromPath(config.getPdfPathCache());
          strImageB64 = Image.getStringB64(sv_sign.getBitmap());
          strPointsB64 = BiometricData.get(sv_sign.getWidthSV(),
              sv_sign.getHeightSV(),
              sv_sign.getPoints(),
              sha512,
              sv_sign.getStartCapture(),
              sv_sign.getEndCapture(),
              locationFinder != null ? locationFinder.getLongitude() : 0.000000,
              locationFinder != null ? locationFinder.getLatitude() : 0.000000,
              locationFinder != null ? locationFinder.getAltitude() : 0.0,
              locationFinder != null ? locationFinder.getAccuracy() : 0.0f,
              locationFinder != null ? locationFinder.getTime() : 0,
              config.isOtpActivate() ? config.getOtpSendTo() : null,
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }

        // Ejecución firma
        ReturnESS r = ESSAccess.signF(
            context,
            config.convertConfigSignESS(strPointsB64, strImageB64)
        );
        // A non-zero return code is an error, and its license flag picks the dialog. hasSigned is
        // set here on the background thread.
        if (r.getCode() != 0) {
          setError(r.getError(), r.getCode(), r.isErrorLicense()); // error
        } else {
          hasSigned = true;
        }
      } catch (Exception e) {
        Log.d(TAG, "[SignAsyncTask - doInBackground] Exception: " + e.getMessage());
        // Unexpected exceptions become code -100000 with the generic message and are never treated
        // as license errors.
        setError(getString(R.string.snackbar_error), -100000, false);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void res)
    {
      try
      {
        if (hasError) {
          if (licenseError) {
            // License errors show a non-cancellable dialog in mode 0 for origins 1 to 3 without
            // custom flags, and mode 1 otherwise; both of its buttons end in resetInterface.
            DialogFragment dialogFragment = DialogLicenseErrorFragment.newInstance(!customApk && !custom && (origin == 1 || origin == 2 || origin == 3) ? 0 : 1, msgError);
            dialogFragment.setCancelable(false);
            getPauseAction().pause(
                    RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
                    () -> dialogFragment.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
            );
          } else {
            throw new ExceptionSignply(msgError, "radaee-firmado");
          }
        } else { // OK
          (new FinalizeSignedAsyncTask(context)).execute();
        }
      } catch (Exception e) {
        Log.d(TAG, "[SignAsyncTask - onPostExecute] Exception: " + (e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage()));
        UtilSnackbar.showException(context, m_view, e);
        resetInterface();
      } finally {
        if(progressDialog != null){
          try {
            progressDialog.dismissAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }

          progressDialog = null;
          pauseAction = null;
        }

        // The finally block releases orientation and drops the progress dialog on success, on
        // error, and when the license dialog was queued.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // liberamos para rotar dispositivo
      }
    }
  }

  /**
   * Stores or hands off the signed PDF according to origin, records analytics, and then either
   * reloads the document or leaves the activity.
   */
  private class FinalizeSignedAsyncTask extends AsyncTask<Void, Void, Void>
  {
    private Context context;
    private ProgressDialogFragment progressDialog;
    private boolean hasError = false;
    private String msgError = "";

    public FinalizeSignedAsyncTask(Context context)
    {
      this.context = context;
    }

    private void setError(String msg){
      hasError = true;
      msgError = msg;
    }

    @Override
    protected void onPreExecute()
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.text_finalizing));
      progressDialog.setCancelable(false);
      getPauseAction().pause(
              RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
              () -> progressDialog.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
      );
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        // Gestión documento de salida.
        if (origin == 1
            || origin == 2
            || origin == 3) {
          Autonomous.addOneSignature(context);
          Autonomous.initRate(context);

          if (config.isDocumentSignedSaveActivate()) { // Se guardan los documentos en el dispositivo guardado directamente en external storage
            // Obtener la ruta / crear rutas de almacenamiento en external storage para guardar los documentos firmados
            String path = Environment.getExternalStorageDirectory() + File.separator;
            if (config.getDocumentSignedSavePath() != null && !config.getDocumentSignedSavePath().isEmpty()) {
              path += Util.checkUrl(config.getDocumentSignedSavePath());
            }
            // Obtener el nombre de salida
            String nameDocument = config.getDocumentName() + Ctes.EXTENSION_PDF;
            String newNameDocument = null;
            // The rename template replaces ##PDFFileName## with the document name and ##V_FECHA##
            // with the current date in the configured format. A bad format leaves the placeholder
            // as it is.
            if (config.isDocumentSignedSaveRenameActivate()) {
              newNameDocument = config.getDocumentSignedSaveRenameName();
              if (newNameDocument != null && !newNameDocument.isEmpty()) {
                if (newNameDocument.contains("##PDFFileName##")) {
                  newNameDocument = newNameDocument.replace("##PDFFileName##", config.getDocumentName());
                }
                if (newNameDocument.contains("##V_FECHA##")) {
                  try {
                    String format = config.getDocumentSignedSaveRenameDateFormat();
                    newNameDocument = newNameDocument.replace("##V_FECHA##", (new SimpleDateFormat(format)).format(new Date()));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                nameDocument = newNameDocument;
              }
            }
            // Guardamos el documento en external storage
            config.setDocumentName(nameDocument.substring(0, nameDocument.lastIndexOf(Ctes.EXTENSION_PDF)));
            Storage.addDocumentExternal(context, config.getPdfPathCache(), path, nameDocument);
          } else {// Se guardan los documentos en la aplicación local para compartir
            // For origins 1 and 3, a clash with a recent document adds a counter. The list is
            // scanned again from the start after each rename, so doc.pdf, doc(1).pdf and
            // doc(2).pdf lead to doc(3).pdf.
            if (origin == 1 || origin == 3) { // Si tiene el mismo nombre, lo renombramos.
              File[] files = Storage.getRecentDocuments(context);
              if (files != null) {
                boolean similar;
                int i = 1;
                String nameDoc = config.getDocumentName() + Ctes.EXTENSION_PDF;
                do { // soluciona nombres repetidos pendientes de guardar.
                  similar = false;
                  for (File f : files) {
                    if (f.getName().equals(nameDoc)) {
                      nameDoc = config.getDocumentName() + "(" + i + ")" + Ctes.EXTENSION_PDF;
                      i++;
                      similar = true;
                      break;
                    }
                  }
                } while (similar);
                config.setDocumentName(nameDoc.substring(0, nameDoc.lastIndexOf(Ctes.EXTENSION_PDF)));
              }
            }

            Storage.addRecentDocument(context, config.getPdfPathCache(), config.getDocumentName() + Ctes.EXTENSION_PDF); // Se añaden a los documentos propios
            // Una vez firmado, pasa a comportarse como origen 2 para cargar el documento y poder compartirlo.
            origin = 2;
          }

          // Actualizo la última vista
          pPos = m_view.PDFGetPos(0, 0);
          vX = m_view.PDFGetX();
          vY = m_view.PDFGetY();
          vScale = m_view.PDFGetScale();

        } else if (origin == 6) {
          // Origins 6 and 7 copy the signed PDF to the configured path and name, and delete the
          // source file when auto-delete is on.
          Storage.addDocumentExternal(context, config.getPdfPathCache(), config.getSaveDocumentSignedPath(), config.getSaveDocumentSignedName());
          if (config.isAutoDelete()) {
            Storage.removeDocumentExternal(config.getPathDocumentDevice());
          }
        } else if (origin == 7) {
          Storage.addDocumentExternal(context, config.getPdfPathCache(), config.getSaveDocumentSignedPath(), config.getSaveDocumentSignedName());
          if(config.isAutoDelete()){
            Storage.removeDocumentExternal(config.getPathDocumentDevice());
          }
        } else if (origin == 4
            || origin == 5) {
          try {
            // Origins 4 and 5 remove the pending entry and post a signed notification; any failure
            // becomes the file error message.
            UtilActivity.removePendingDocument(config.getPathDocumentDevice());
            UtilActivity.generateNotificationDocumentSigned(
                context,
                config.getIdentifier(),
                config.getTitle(),
                config.getDescription(),
                config.getPdfPathCache());
          } catch (Exception e) {
            Log.d(TAG, "[FinalizeSignedAsyncTask] " + getString(R.string.file_ini_error));
            throw new ExceptionSignply(getString(R.string.file_ini_error), "radaee-finalizacion");
          }
        } else if (origin == 12) {
          // Origin 12 renames with its own template settings, saves under the external root plus
          // the configured list folder, and may delete the source.
          String nameDocument = config.getDocumentName() + Ctes.EXTENSION_PDF;
          if (config.isListSignedDocumentsRenameActivate()) {
            String newNameDocument = config.getListSignedDocumentsRenameName();
            if (newNameDocument != null && !newNameDocument.isEmpty()) {
              if (newNameDocument.contains("##PDFFileName##")) {
                newNameDocument = newNameDocument.replace("##PDFFileName##", config.getDocumentName());
              }
              if (newNameDocument.contains("##V_FECHA##")) {
                try {
                  String format = config.getListSignedDocumentsRenameDateFormat();
                  newNameDocument = newNameDocument.replace("##V_FECHA##", (new SimpleDateFormat(format)).format(new Date()));
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              nameDocument = newNameDocument;
            }
          }
          config.setDocumentName(nameDocument.substring(0, nameDocument.lastIndexOf(Ctes.EXTENSION_PDF)));
          Storage.addDocumentExternal(
              context,
              config.getPdfPathCache(),
              Environment.getExternalStorageDirectory() + File.separator + config.getListSignedDocumentPath(),
              nameDocument);
          if (config.isListAutoDelete()) { // Si tiene asignado eliminado el documento origen.
            Storage.removeDocumentExternal(config.getPathDocumentDevice());
          }
        }
      } catch (Exception e) {
        // ExceptionSignply contributes its own message; other exceptions contribute getMessage.
        setError(e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage());
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void res)
    {
      try
      {
        if (hasError) {
          throw new ExceptionSignply(msgError, "finalized-signed");
        } else { // OK
          try {
            // Analytics are sent per origin, and a failure there is only logged, so it never
            // blocks the exit steps below.
            if (origin == 1
                || origin == 2
                || origin == 3) {
              Analytics.sendSignAutonomous(getApplicationContext(), String.valueOf(Autonomous.getAcumMonth(getApplicationContext())));
            } else if (origin == 4
                || origin == 5) {
              Analytics.sendSignAsynchronous(getApplicationContext(), config.getFrom(), UtilPreference.getPreferenceString(getApplicationContext(), "menos-identifier", ""));
            } else if (origin == 6) {
              Analytics.sendSignExternal(getApplicationContext());
            } else if (origin == 7) {
              Analytics.sendSignProtocol(getApplicationContext());
            } else if (origin == 12) {
              Analytics.sendSignListCustom(getApplicationContext());
            }
          } catch (Exception ae) {
            Log.d(TAG, "[FinalizeSignedAsyncTask - onPreExecute] Error al notificar a Analytics");
            Log.d(TAG, "[FinalizeSignedAsyncTask - onPreExecute] Analytics Exception: " + ae.getCause());
          }

          if (origin == 1
              || origin == 2
              || origin == 3) {
            tv_toolbar_name.setText(config.getDocumentName() != null ? config.getDocumentName() : "");
            // Origins 1 to 3 reload the signed output. Because hasSigned is now true, OpenDocTask
            // restores the saved zoom instead of auto-signing.
            closeDoc();
            openDoc(); // se carga nuevo Document con el documento salida firmado
          } else if (origin == 4
              || origin == 5) {
            generarService();
            // Origin 4 returns result 100 with the list position it was launched for; origin 5
            // moves to the next pending document or finishes.
            if (origin == 4) {
              Intent intent = new Intent();
              intent.putExtra("position-item-recyclerview", positionItem);
              setResult(100, intent);
              exit();
            } else if (origin == 5) {
              nextNameDocument = UtilActivity.getNextDocumentAuto();
              if (nextNameDocument != null) {
                Intent intent = new Intent(context, ReadyAsynchronousActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("origin", 5);
                bundle.putString("document-name-device", nextNameDocument);
                // The identifier is the part of the next document name before its first hyphen.
                // For example, "abc-123.pdf" gives "abc".
                bundle.putString("identifier", nextNameDocument.substring(0, nextNameDocument.indexOf("-")));
                intent.putExtras(bundle);
                startActivity(intent);
                exit();
              } else {
                exit();
              }
            }
          } else if (origin == 6) {
            tv_toolbar_name.setText(config.getSaveDocumentSignedName() != null ? config.getSaveDocumentSignedName() : "");
            exitOK((Activity) context);
          } else if (origin == 7) {
            tv_toolbar_name.setText(config.getSaveDocumentSignedName() != null ? config.getSaveDocumentSignedName() : "");
            finishAndRemoveTask();
            overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
          } else if (origin == 12) {
            tv_toolbar_name.setText(config.getDocumentName() != null ? config.getDocumentName() : "");
            // Origin 12 with auto-close sends the task to the back and removes it; otherwise it
            // just finishes.
            if (config.isListAutoClose()) {
              RadaeeActivity.this.moveTaskToBack(true);
              finishAndRemoveTask();
              overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
            } else {
              RadaeeActivity.this.exit();
            }
          }
        }
      } catch (Exception e) {
        Log.d(TAG, "[FinalizeSignedAsyncTask - onPostExecute] Exception: " + (e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage()));
        // Any failure shows the exception and returns to the idle state, leaving the document
        // open.
        UtilSnackbar.showException(context, m_view, e);
        resetInterface();
      } finally {
        if(progressDialog != null){
          try {
            progressDialog.dismissAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }

          progressDialog = null;
          pauseAction = null;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // liberamos para rotar dispositivo
      }
    }
  }

  @Override
  public void onNegativeClickDialogExitExternal(DialogFragment dialog) {
    // Implementar si queremos emitir algo de vuelta
  }

  @Override
  public void onPositiveClickDialogExitExternal(DialogFragment dialog) {
    // Confirming the exit dialog leaves through exitCancel; the negative button does nothing, so
    // the user stays on the document.
    exitCancel(this);
  }

  @Override
  public void onPlayStoreClickDialogLicenseError(DialogLicenseErrorFragment dialog) {
    // The store button calls launch and still resets the interface, so the screen is idle when the
    // user returns.
    launch(this);
    resetInterface();
  }

  @Override
  public void onPositiveClickDialogLicenseError(DialogLicenseErrorFragment dialog) {
    resetInterface();
  }

  public void showError(String msg, String code) {
    // For origins 4 and 5, an error is also reported to analytics, turned into a notification that
    // removes the pending document, and followed by running the notification service. The dialog
    // text then gains an extra sentence.
    if (origin == 4
        || origin == 5) {
      try { // Notificar a Analytics
        Analytics.sendErrorAsynchronous(this, config.getFrom(), UtilPreference.getPreferenceString(this, "menos-identifier", ""), code);
      } catch (Exception e) {
        Log.d(TAG, "[showError] Analytics Exception: " + e.getCause());
      }
      try {
        UtilActivity.generateNotificationError(
            this,
            config.getIdentifier(),
            config.getTitle(),
            config.getDescription(),
            msg
        );
        UtilActivity.removePendingDocument(config.getPathDocumentDevice());
      } catch (Exception e) {
        Log.d(TAG, "[showError] " + getString(R.string.file_ini_error));
      }
      generarService();
      msg += " " + getString(R.string.dialog_notification_menos);
    }
    // The error dialog cannot be cancelled; its positive button decides the exit in
    // onPositiveClickDialogError.
    DialogFragment dialogFragment = DialogErrorFragment.newInstance(0, msg);
    dialogFragment.setCancelable(false);
    getPauseAction().pause(
            RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
            () -> dialogFragment.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
    );
  }

  @Override
  public void onPositiveClickDialogError(DialogFragment dialog) {
    // Origin 4 returns result 103 with its list position, origin 5 moves on to the next pending
    // document, origins 6 and 7 leave, and any other origin stays with a reset screen.
    if (origin == 4) {
      Intent intent = new Intent();
      intent.putExtra("position-item-recyclerview", positionItem);
      setResult(103, intent);
      exit();
    } else if (origin == 5) {
      String nextDocumentAuto = UtilActivity.getNextDocumentAuto();
      if (nextDocumentAuto != null) {
        Intent intent = new Intent(getApplicationContext(), ReadyAsynchronousActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("origin", 5);
        bundle.putString("document-name-device", nextDocumentAuto);
        bundle.putString("identifier", nextDocumentAuto.substring(0, nextDocumentAuto.indexOf("-")));
        intent.putExtras(bundle);
        startActivity(intent);
        exit();
      } else {
        exit();
      }
    } else if (origin == 6) {
      exitKO(this);
    } else if (origin == 7) {
      finishAndRemoveTask();
      overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    } else {
      resetInterface();
    }
  }

  private void showDialogExitExternal() {
    try {
      // The cancel is reported to analytics when the dialog opens, before the user confirms.
      Analytics.sendCancelExternal(this);
    } catch (Exception e) {
      Log.d(TAG, "[showDialogExitExternal] Analytics Exception: " + e.getCause());
    }
    DialogFragment dialogFragment = new DialogExitExternalFragment();
    dialogFragment.setCancelable(false);
    getPauseAction().pause(
            RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
            () -> dialogFragment.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
    );
  }

  @Override
  public void onNegativeClickDialogReason(DialogFragment dialog, int selected) {
    // Implementar si queremos emitir algo de vuelta
  }

  @Override
  public void onPositiveClickDialogReason(DialogFragment dialog, String reason, int selected) {
    // Only the positive button of the reason dialog rejects; the negative one leaves the user on
    // the document.
    rejectDocument(reason);
  }

  private void showDialogReason() {
    DialogFragment dialogFragment = DialogReasonFragment.newInstance(0, 0);
    dialogFragment.setCancelable(false);
    getPauseAction().pause(
            RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
            () -> dialogFragment.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
    );
  }

  private void rejectDocument(String reason) {
    try {
      // Analytics failures are only logged. A failure to post the rejection notification or remove
      // the pending document stops the flow: the outer catch only logs it, and the activity stays
      // open.
      try {
        Analytics.sendRejectAsynchronous(getApplicationContext(), config.getFrom(), UtilPreference.getPreferenceString(getApplicationContext(), "menos-identifier", ""));
      } catch (Exception e) {
        Log.d(TAG, "[onPositiveClickDialogReason] Analytics Exception: " + e.getCause());
      }
      try {
        UtilActivity.generateNotificationReject(
            this,
            config.getIdentifier(),
            config.getTitle(),
            config.getDescription(),
            reason.trim()
        );
        UtilActivity.removePendingDocument(config.getPathDocumentDevice());
      } catch (Exception e) {
        Log.d(TAG, "[rejectDocument] " + getString(R.string.file_ini_error));
        throw new Exception(getString(R.string.file_ini_error));
      }
      generarService();
      // Origin 4 returns result 101 with its list position, origin 5 opens the next pending
      // document if there is one, and other origins stay on screen after the service runs.
      if (origin == 4) {
        Intent intent = new Intent();
        intent.putExtra("position-item-recyclerview", positionItem);
        setResult(101, intent);
        exit();
      } else if (origin == 5) {
        String nextDocumentAuto = UtilActivity.getNextDocumentAuto();
        if (nextDocumentAuto != null) {
          Intent intent = new Intent(getApplicationContext(), ReadyAsynchronousActivity.class);
          Bundle bundle = new Bundle();
          bundle.putInt("origin", 5);
          bundle.putString("document-name-device", nextDocumentAuto);
          bundle.putString("identifier", nextDocumentAuto.substring(0, nextDocumentAuto.indexOf("-")));
          intent.putExtras(bundle);
          startActivity(intent);
          exit();
        } else {
          exit();
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "[rejectDocument] Exception: " + e.getMessage());
    }
  }

  /***
   * Lanza el servicio de notificaciones.
   */
  private void generarService() {
    Service.runNotificationService(this);
  }

  /*
  * -------------------------------------------------------------
  * Interfaz y posicionamiento
  * -------------------------------------------------------------
  * */

  /**
   * Inicializa ImageViews para el posicionamiento manual del widget.
   */
  public void initWidgetPositioningManual() {
    // Manual mode shows all three icons and the dashed background that marks the draggable area.
    iv_close_widget.setVisibility(View.VISIBLE);
    iv_resize_widget.setVisibility(View.VISIBLE);
    iv_ok_widget.setVisibility(View.VISIBLE);
    iv_signature_widget.setVisibility(View.VISIBLE);
    iv_signature_widget.setBackgroundResource(R.drawable.background_widget);
  }

  /**
   * Inicializa ImageViews para el posicionamiento fijo del widget.
   */
  public void initWidgetPositioningFixed() {
    // Fixed and field modes use GONE, so the icons take no space and the image alone fills the
    // container.
    iv_close_widget.setVisibility(View.GONE);
    iv_resize_widget.setVisibility(View.GONE);
    iv_ok_widget.setVisibility(View.GONE);
    iv_signature_widget.setVisibility(View.VISIBLE);
    iv_signature_widget.setBackground(null);
  }

  /**
   * Oculta el widget.
   */
  public void hideWidget() {
    // INVISIBLE keeps the widget's layout space while hiding it, and null checks let this run
    // before onCreate has found the views.
    if (iv_close_widget != null) {
      iv_close_widget.setVisibility(View.INVISIBLE);
    }
    if (iv_resize_widget != null) {
      iv_resize_widget.setVisibility(View.INVISIBLE);
    }
    if (iv_ok_widget != null) {
      iv_ok_widget.setVisibility(View.INVISIBLE);
    }
    if (iv_signature_widget != null) {
      iv_signature_widget.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Muestra el Toolbar para el posicionamiento manual.
   */
  private void showToolbarPositioningManual() {
    // Swaps the toolbar groups and rebuilds the menu; onCreateOptionsMenu returns false while
    // positioning is set.
    ll_general.setVisibility(View.GONE);
    ll_positioning_manual.setVisibility(View.VISIBLE);
    updateDisplayHomeAsUpEnabled(false);
    invalidateOptionsMenu();
  }

  /**
   * Oculta el Toolbar para el posicionamiento manual.
   */
  private void hideToolbarPositioningManual(){
    if (ll_general != null) {
      ll_general.setVisibility(View.VISIBLE);
    }

    if (ll_positioning_manual != null) {
      ll_positioning_manual.setVisibility(View.GONE);
    }

    updateDisplayHomeAsUpEnabled(true);
  }

  private void resetInterface() {
    // Shared recovery path, used by error handlers, license dialogs, cancelling placement and
    // OpenDocTask. It unlocks rotation, restores the toolbar and floating buttons, hides the
    // widget, clears both mode flags and unfreezes the PDF view.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // liberamos para rotar dispositivo
    hideToolbarPositioningManual();

    updateDisplayHomeAsUpEnabled(true);
    invalidateOptionsMenu();

    // The sign button is enabled only when the document is loaded and the last-page rule is met.
    updateButtonSign(loadDocument && viewLastPage);
    if(origin != 13){
      showFAB(fabSign);
    }
    if (origin == 4
        || origin == 5) {
      showFAB(fabReject);
    }

    hideWidget();
    showViewSign = false;
    positioning = false;

    invalidateOptionsMenu();

    if(m_view != null){
      m_view.bringToFront();
      m_view.setStatus(true); // liberar view pdf
    }
  }

  /**
   * Null checks let these helpers run before onCreate has found the buttons.
   */
  private void showFAB(FloatingActionButton fab) {
    if (fab != null) {
      fab.show();
    }
  }

  private void hideFAB(FloatingActionButton fab) {
    if (fab != null) {
      fab.hide();
    }
  }

  /*
  * -------------------------------------------------------------
  * Guardar documento del dispositivo
  * -------------------------------------------------------------
  * */

  private void saveDocument(){
    // The try only covers creating and starting the task; errors inside it are reported by the
    // task itself.
    try {
      (new SaveDocumentDeviceAsyncTask(this, config.getDocumentName())).execute();
    } catch (Exception e) {
      UtilSnackbar.show(m_view, getString(R.string.snackbar_error_save_documents));

    }
  }

  /**
   * Copies the signed PDF from the app's files directory into the FOLDER_AUTONOMOUS save folder
   * under a name that is not yet taken.
   */
  private class SaveDocumentDeviceAsyncTask extends AsyncTask<Void, Void, Void> {

    private boolean hasError = false;
    private String msgError = "";
    private ProgressDialogFragment progressDialog;
    private String name;
    private Context context;

    public SaveDocumentDeviceAsyncTask(Context context, String name) {
      this.context = context;
      this.name = name;
    }

    private void setError(String msg) {
      hasError = true;
      msgError = msg;
    }

    protected void onPreExecute() {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), getString(R.string.text_document_saving));
      progressDialog.setCancelable(false);
      getPauseAction().pause(
              RadaeeActivity.this.getSupportFragmentManager().isStateSaved(),
              () -> progressDialog.show(RadaeeActivity.this.getSupportFragmentManager(), getClass().getName())
      );
    }

    protected Void doInBackground(Void... args) {
      try {
        // The one-second pause runs before any file work, so the progress dialog stays on screen
        // at least that long.
        Thread.sleep(1000);

        String nameDocument = name + Ctes.EXTENSION_PDF;
        // Name clashes get a counter in the same way as in FinalizeSignedAsyncTask. For example,
        // report.pdf and report(1).pdf already saved give report(2).pdf; with no saved list, the
        // original name is used.
        File[] files = Storage.getSavingDocuments();
        if (files != null) {
          boolean similar;
          int i = 1;
          do { // soluciona nombres repetidos guardados.
            similar = false;
            for (File f : files) {
              if (f.getName().equals(nameDocument)) {
                nameDocument = name + "(" + i + ")" + Ctes.EXTENSION_PDF;
                i++;
                similar = true;
                break;
              }
            }
          } while (similar);
        }
        // The source is always the files-directory copy named after the original name; only the
        // target name gets the counter.
        Storage.addSavingDocument(context, context.getFilesDir().getPath() + File.separator + name +  Ctes.EXTENSION_PDF, Ctes.FOLDER_AUTONOMOUS, nameDocument);
      } catch (Exception e) {
        Log.d(TAG, "[SaveDocumentExternalStorageAsyncTask - doInBackground] Exception: " + e.getMessage());
        setError(getString(R.string.snackbar_error_save_documents));
      }
      return null;
    }

    protected void onPostExecute(Void v) {
      try {
        // Success shows nothing beyond dismissing the dialog; a failure shows the exception
        // message and resets the interface.
        if (hasError) {
          throw new ExceptionSignply(msgError, "save-document");
        }
      } catch (Exception e) {
        Log.d(TAG, "[SaveDocumentExternalStorageAsyncTask - onPostExecute] Exception: " + (e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage()));
        UtilSnackbar.showException(context, m_view, e);
        resetInterface();
      } finally {
        if(progressDialog != null){
          try {
            progressDialog.dismissAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }

          progressDialog = null;
          pauseAction = null;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // liberamos para rotar dispositivo
      }
    }
  }

  private PauseAction getPauseAction(){
    // Built lazily because the tasks set the field to null after each dialog they dismiss.
    if(pauseAction == null){
      pauseAction = new PauseAction();
    }

    return pauseAction;
  }
}
