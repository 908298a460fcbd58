package com.symedor.signply.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.Dialog.DialogConfirmationFragment;
import com.symedor.signply.Fragment.AsynchronousConnectionSettingsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Service.GetDocumentService;
import com.symedor.signply.Service.NotificationService;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;

/**
 * Actividad para la configuración de Asynchronous Connection
 */
public class AsynchronousConnectionSettingsActivity extends AppCompatActivity implements DialogConfirmationFragment.DialogConfirmationFragmentListener {

    private final String TAG = AsynchronousConnectionSettingsActivity.class.getName();

    private PauseAction pauseAction;

    /**
     * Método llamado al crear la vista.
     * @param savedInstanceState Estado de la app para reconstruir la configuración.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // Recreation from saved state is treated as a failure, and the outer catch resets the
            // app.
            if(savedInstanceState != null) {
                throw new Exception();
            }
            // The locale is applied before setTitle and setContentView so the title and layout
            // strings resolve in it.
            UtilLocale.setApplicationLocale(this, 11);
            setTitle(R.string.menu_title_settings_asynchronous_connection);
            setContentView(R.layout.activity_settings_asynchronous_connection);
            setSupportActionBar(findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }
            // replace, not add, so recreating the fragment never stacks a second copy in the
            // container.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.settings,new AsynchronousConnectionSettingsFragment()).commit();
        } catch(Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    /**
     * Método para inflar el menú personalizado.
     * @param menu Menú a utilizar.
     * @return Devuelve true para que el menú sea mostrado.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_asynchronous_connection_settings, menu);
        // Only the MenuBuilder implementation exposes setOptionalIconsVisible. Other Menu types
        // keep their default icon handling.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Método llamado al seleccionar una opción del menú.
     * @param item Opción del menú seleccionado.
     * @return Devolver true para que sea utilizado.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.disassociate_device) {
            // Request code 0 is passed through to the dialog. Both listener callbacks here ignore
            // it.
            DialogFragment dialogView = DialogConfirmationFragment.newInstance(0, getString(R.string.dialog_text_title_disassociate_device), getString(R.string.dialog_text_content_disassociate_device));
            // Not cancelable, so the dialog closes only through its positive or negative button.
            dialogView.setCancelable(false);
            // Showing a DialogFragment after the fragment manager has saved state throws
            // IllegalStateException. The show call therefore goes through PauseAction with the
            // current isStateSaved() flag, and onResume calls resume() on it.
            getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogView.show(getSupportFragmentManager(), getClass().getName()));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Método llamado al entrar en la actividad al volver de otra.
     */
    @Override
    public void onResume() {
        super.onResume();
        // pauseAction is created only when the disassociate item is first used, so it can still be
        // null here.
        if(pauseAction != null) {
            pauseAction.resume();
        }
    }

    /**
     * Método llamado al presionar el botón atrás.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Método llamado al presionar el botón arriba de la Toolbar.
     * @return Devolver true para que sea utilizado.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    /**
     * Método llamado al destruir la actividad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // DialogConfirmationFragment
    @Override
    public void onPositiveClickDialogConfirmation(DialogConfirmationFragment dialog) {
        // Both services are stopped before their association data is removed. Util.reset runs
        // last, after everything else has been cleared.
        Service.stopServiceIsRunning(this, GetDocumentService.class);
        Service.stopServiceIsRunning(this, NotificationService.class);
        // These four keys are exactly what disassociation clears. Any new association key must be
        // removed here too, or it survives the reset.
        UtilPreference.removePreference(this, "menos-url");
        UtilPreference.removePreference(this, "menos-identifier");
        UtilPreference.removePreference(this, "menos-alias");
        UtilPreference.removePreference(this, "operating-mode");
        UtilActivity.removeFolderAsync();
        Util.reset(this);
    }

    @Override
    public void onNegativeClickDialogConfirmation(DialogConfirmationFragment dialog) {
        // no action
    }

    /**
     * Created lazily and reused, so onResume resumes the same instance that the menu action
     * paused.
     */
    private PauseAction getPauseAction() {
        if(pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }
}
