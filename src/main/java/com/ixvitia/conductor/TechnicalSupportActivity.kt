/*
 * Shows the support contact and email and turns field errors, given as string resources, into
 * EditText errors. On send both fields are copied into the view model before
 * technicalSupportApiCall, so the call sees the text as typed.
 */
package com.ixvitia.conductor

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.ixvitia.conductor.viewmodel.TechnicalSupportViewModel

class TechnicalSupportActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_technical_support)
        val viewModel = viewModel(TechnicalSupportViewModel::class.java)
        val subject = findViewById<EditText>(R.id.subject)
        val message = findViewById<EditText>(R.id.message)
        // A null or 0 id clears the error; any other id shows that string.
        viewModel.subjectError.observe(this) { subject.error = if (it == null || it == 0) null else getString(it) }
        viewModel.messageDataError.observe(this) { message.error = if (it == null || it == 0) null else getString(it) }
        viewModel.technicalSupportContact.observe(this) { findViewById<TextView>(R.id.contact).text = it }
        viewModel.technicalSupportEmail.observe(this) { findViewById<TextView>(R.id.email).text = it }
        findViewById<TextView>(R.id.send).setOnClickListener {
            viewModel.subject.value = subject.text.toString()
            viewModel.messageData.value = message.text.toString()
            viewModel.technicalSupportApiCall()
        }
        // What emailUs emits is carried out by the shared viewModel helper.
        findViewById<TextView>(R.id.email_us).setOnClickListener { viewModel.emailUs() }
    }
}
