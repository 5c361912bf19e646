/*
 * Collects an email, a password, a repeated password and a country, keeps the submit button
 * enabled only while all four are non-blank, and validates the fields again on submit before
 * launching submitCoroutine. The country comes from a separate selection screen started for a
 * result with request code 15. The result is stored in the country property and shown in a country
 * field that cannot be typed into. Listener and watcher objects are built with a reference to this
 * activity and reach its private members through the companion accessors. On state saving, field
 * text and the flag go to the preference store and the country goes to the Bundle; restoreState
 * reads them back only when a saved Bundle exists.
 */
package com.jalnomex.android.app.register.registerform

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.annotations.TrackedScreen
import com.jalnomex.android.app.register.country.RegistrationCountryActivity
import com.jalnomex.android.app.register.registerform.model.Country
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.clients.beehive.BeehiveRepository
import com.jalnomex.android.views.NeatoToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

@TrackedScreen
class RegisterActivity : BaseActivity(), View.OnFocusChangeListener {

    /**
     * Parent of every coroutine started from scope, so cancelling it in onDestroy also stops a
     * submit that is still running.
     */
    private val job = Job()
    /**
     * Main dispatcher, so code launched here can touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val beehiveRepository: BeehiveRepository by inject()
    /**
     * Keys for the preference store; the two password keys are only used with the secure put and
     * get variants.
     */
    private val emailSharedPreference = "EMAIL"
    private val passwordSharedPreference = "PASSWORD"
    private val verifyPasswordSharedPreference = "VERIFY_PASSWORD"
    private val countrySharedPreference = "COUNTRY"
    /**
     * Captured from the email field in onCreate, before any field is recoloured, and stays 0 until
     * then.
     */
    private var defaultTextColor: Int = 0
    private var defaultHintTextColor: Int = 0

    /**
     * Stays null until a country is picked or restored; updateSubmitButton treats null as not
     * filled in.
     */
    private var country: Country? = null
    private var emailsFromNeato: Boolean = false

    /**
     * The request code 15 must match the check in onActivityResult, or the picked country is
     * ignored.
     */
    private fun openCountrySelection() {
        val intent = Intent(NeatoApplication.getAppContext(), RegistrationCountryActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, 15)
    }

    /**
     * Each check after the first can only turn the flag to false, so the result is true only if
     * all four values are non-blank after trimming; for example, with email "a@b" and a password
     * of "  ", the password check fails and the button is disabled.
     */
    protected fun updateSubmitButton(): Boolean {
        var buttonCondition = !findViewById<AppCompatEditText>(ViewIds.email_field).text.toString().trim().equals("", ignoreCase = true)
        buttonCondition = if (findViewById<AppCompatEditText>(ViewIds.password_field).text.toString().trim().equals("", ignoreCase = true)) false else buttonCondition
        buttonCondition = if (findViewById<AppCompatEditText>(ViewIds.verify_password_field).text.toString().trim().equals("", ignoreCase = true)) false else buttonCondition
        // A null country disables the button, whatever the text fields hold.
        buttonCondition = if (country != null) if (country!!.name.toString().trim().equals("", ignoreCase = true)) false else buttonCondition else false
        findViewById<Button>(ViewIds.register_submit_btn).isEnabled = buttonCondition
        return buttonCondition
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, or that are not RESULT_OK, leave the current country
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 15) {
            val pickedCountry = data!!.getSerializableExtra("COUNTRY")
            if (pickedCountry != null) {
                this.country = pickedCountry as Country
                // The field shows the name; the Country object itself is kept in the property for
                // saving and lookup.
                findViewById<AppCompatEditText>(ViewIds.country_field).setText(this.country!!.name)
                updateSubmitButton()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // These three fields share onFocusChange, which clears the attention colouring that
        // registerSubmit applies; the country field gets its own focus listener below.
        findViewById<AppCompatEditText>(ViewIds.email_field).onFocusChangeListener = this
        findViewById<AppCompatEditText>(ViewIds.password_field).onFocusChangeListener = this
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).onFocusChangeListener = this
        findViewById<AppCompatEditText>(ViewIds.email_field).addTextChangedListener(EmailTextWatcher(this))
        findViewById<AppCompatEditText>(ViewIds.password_field).addTextChangedListener(PasswordTextWatcher(this))
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).addTextChangedListener(VerifyPasswordTextWatcher(this))
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).setOnEditorActionListener(EditorActionHandler(this))
        // With no key listener the country field cannot be typed into, so it only changes through
        // the selection screen opened by its click listener.
        findViewById<AppCompatEditText>(ViewIds.country_field).keyListener = null
        findViewById<AppCompatEditText>(ViewIds.country_field).setOnClickListener(CountryClickListener(this))
        findViewById<AppCompatEditText>(ViewIds.country_field).onFocusChangeListener = CountryFocusListener(this)
        // Read once here, so any later error colouring can be undone back to the layout's original
        // colours.
        defaultTextColor = findViewById<AppCompatEditText>(ViewIds.email_field).textColors.defaultColor
        defaultHintTextColor = findViewById<AppCompatEditText>(ViewIds.email_field).currentHintTextColor
        // Setting the typeface and a PasswordTransformationMethod masks the characters while
        // keeping the default font for both password fields.
        findViewById<AppCompatEditText>(ViewIds.password_field).typeface = Typeface.DEFAULT
        findViewById<AppCompatEditText>(ViewIds.password_field).transformationMethod = PasswordTransformationMethod()
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).typeface = Typeface.DEFAULT
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).transformationMethod = PasswordTransformationMethod()

        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.back)

        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationContentDescription(R.string.accessibility_back_or_close_button)
        findViewById<NeatoToolbar>(ViewIds.toolbar).setTitle(getString(R.string.title_activity_register))
        findViewById<NeatoToolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigationClickListener(this))

        // The flag stays false when the intent has no extras; restoreState may replace it from the
        // preference store.
        val extras = intent.extras
        if (extras != null) {
            emailsFromNeato = extras.getBoolean("EMAILS_FROM_NEATO")
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
    }

    /**
     * Acts only when a field gains focus; losing focus leaves any attention colouring in place.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && v is EditText) {
            v.setTextColor(defaultTextColor)
            v.setHintTextColor(defaultHintTextColor)
        }
    }

    /**
     * Only the country goes into the Bundle, and only when one was picked; restoreState checks
     * containsKey before reading it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        preferenceStore.putString(emailSharedPreference, findViewById<AppCompatEditText>(ViewIds.email_field).text.toString())
        preferenceStore.putSecureString(passwordSharedPreference, findViewById<AppCompatEditText>(ViewIds.password_field).text.toString())
        preferenceStore.putSecureString(verifyPasswordSharedPreference, findViewById<AppCompatEditText>(ViewIds.verify_password_field).text.toString())
        preferenceStore.putBoolean("EMAILS_FROM_NEATO", emailsFromNeato)
        if (country != null) {
            outState.putSerializable(countrySharedPreference, country)
        }
    }

    /**
     * Cancels the job before the activity is torn down, so no launched submit keeps running past
     * onDestroy.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * Resets the colours of only the email and password fields; the repeat field keeps its
     * colouring until it regains focus. Every failing field is marked, not just the first, and the
     * country is not checked here.
     */
    fun registerSubmit(view: View) {

        findViewById<AppCompatEditText>(ViewIds.email_field).setTextColor(defaultTextColor)

        findViewById<AppCompatEditText>(ViewIds.password_field).setTextColor(defaultTextColor)

        findViewById<AppCompatEditText>(ViewIds.email_field).setHintTextColor(defaultHintTextColor)

        findViewById<AppCompatEditText>(ViewIds.password_field).setHintTextColor(defaultHintTextColor)

        var isValid = true
        // A null or blank value marks the field with the attention colour for both text and hint.
        if (findViewById<AppCompatEditText>(ViewIds.email_field).text != null) {

            if (findViewById<AppCompatEditText>(ViewIds.email_field).text.toString().trim().equals("", ignoreCase = true)) {
                isValid = false
                findViewById<AppCompatEditText>(ViewIds.email_field).setTextColor(getResources().getColor(R.color.color_attention))
                findViewById<AppCompatEditText>(ViewIds.email_field).setHintTextColor(getResources().getColor(R.color.color_attention))
            }
        } else {
            isValid = false
            findViewById<AppCompatEditText>(ViewIds.email_field).setTextColor(getResources().getColor(R.color.color_attention))
            findViewById<AppCompatEditText>(ViewIds.email_field).setHintTextColor(getResources().getColor(R.color.color_attention))
        }
        if (findViewById<AppCompatEditText>(ViewIds.password_field).text != null) {
            if (findViewById<AppCompatEditText>(ViewIds.password_field).text.toString().trim().equals("", ignoreCase = true)) {
                isValid = false
                findViewById<AppCompatEditText>(ViewIds.password_field).setTextColor(getResources().getColor(R.color.color_attention))
                findViewById<AppCompatEditText>(ViewIds.password_field).setHintTextColor(getResources().getColor(R.color.color_attention))
            }
        } else {
            isValid = false
            findViewById<AppCompatEditText>(ViewIds.password_field).setTextColor(getResources().getColor(R.color.color_attention))
            findViewById<AppCompatEditText>(ViewIds.password_field).setHintTextColor(getResources().getColor(R.color.color_attention))
        }
        if (findViewById<AppCompatEditText>(ViewIds.verify_password_field).text != null) {
            if (findViewById<AppCompatEditText>(ViewIds.verify_password_field).text.toString().trim().equals("", ignoreCase = true)) {
                isValid = false
                findViewById<AppCompatEditText>(ViewIds.verify_password_field).setTextColor(getResources().getColor(R.color.color_attention))
                findViewById<AppCompatEditText>(ViewIds.verify_password_field).setHintTextColor(getResources().getColor(R.color.color_attention))
            } else {
                // Compared untrimmed, so "abc" and "abc " count as a mismatch, which shows an
                // error dialog as well as colouring the field.
                if (findViewById<AppCompatEditText>(ViewIds.verify_password_field).text.toString() != findViewById<AppCompatEditText>(ViewIds.password_field).text.toString()) {
                    findViewById<AppCompatEditText>(ViewIds.verify_password_field).setTextColor(getResources().getColor(R.color.color_attention))
                    findViewById<AppCompatEditText>(ViewIds.verify_password_field).setHintTextColor(getResources().getColor(R.color.color_attention))
                    showDialog(R.string.cannot_create_account, R.string.password_does_not_match, false,
                            ErrorDialogCallbacks, null, null, R.string.ok, -1, -1)
                    isValid = false
                }
            }
        } else {
            isValid = false
            findViewById<AppCompatEditText>(ViewIds.verify_password_field).setTextColor(getResources().getColor(R.color.color_attention))
            findViewById<AppCompatEditText>(ViewIds.verify_password_field).setHintTextColor(getResources().getColor(R.color.color_attention))
        }
        // Any failed check stops here, before a coroutine is launched.
        if (!isValid) {
            return
        }
        // Launched in scope, so onDestroy cancels it through the shared job.
        scope.launch {
            submitCoroutine(this@RegisterActivity)
        }
    }

    /**
     * The Bundle supplies only the country; the text and flag come from the preference store, with
     * "" and false as defaults when nothing was stored.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        val email = preferenceStore.getString(emailSharedPreference, "")
        findViewById<AppCompatEditText>(ViewIds.email_field).setText(email)
        val password = preferenceStore.getSecureString(passwordSharedPreference, "")
        findViewById<AppCompatEditText>(ViewIds.password_field).setText(password)
        val verifyPassword = preferenceStore.getSecureString(verifyPasswordSharedPreference, "")
        findViewById<AppCompatEditText>(ViewIds.verify_password_field).setText(verifyPassword)
        emailsFromNeato = preferenceStore.getBoolean("EMAILS_FROM_NEATO", false)
        if (savedInstanceState.containsKey(countrySharedPreference)) {
            this.country = savedInstanceState.getSerializable(countrySharedPreference) as Country
        }
        // Refreshes the button after restoring, since the restored values can leave all fields
        // filled or some still empty.
        updateSubmitButton()
    }

    /**
     * Exposes private members to the listener and watcher classes, which are given this activity
     * rather than being inner classes.
     */
    companion object {
        fun accessBeehiveRepository(registerActivity: RegisterActivity): BeehiveRepository {
            return registerActivity.beehiveRepository
        }

        fun isEmailsFromNeato(registerActivity: RegisterActivity): Boolean {
            return registerActivity.emailsFromNeato
        }
        fun getCountry(registerActivity: RegisterActivity): Country? {
            return registerActivity.country
        }
        fun accessOpenCountrySelection(registerActivity: RegisterActivity) {
            registerActivity.openCountrySelection()
        }
    }
}
