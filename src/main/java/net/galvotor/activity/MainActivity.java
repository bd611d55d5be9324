/*
 * The launcher screen. Its buttons call newGame and scanGame, and each method starts another
 * activity with an explicit intent. Both take the clicked View, as click handlers named from a
 * layout do.
 */
package net.galvotor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.aircave.R;

/**
 * launcher
 * 
 * Starts a new game or scans a shared one
 */
public class MainActivity
	extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
	// calibrate a field for a new game
	public void newGame(View v)
	{
		startActivity(new Intent(this, SetupActivity.class));
	}
	// load a game from its QR code
	public void scanGame(View v)
	{
		startActivity(new Intent(this, QRCodeScanActivity.class));
	}
}
