/*
 * Shows the account screen by inflating its generated view binding; Hilt injection comes through
 * the generated base class.
 */
package com.symedor.signply.presentation.account

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.symedor.signply.databinding.ActivityAccountBinding

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class AccountActivity : Hilt_AccountActivity() {
    private lateinit var binding: ActivityAccountBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit binding must be assigned here, before any access, or reading it throws.
        binding = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

    }
}
