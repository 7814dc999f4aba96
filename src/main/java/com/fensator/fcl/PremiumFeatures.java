/*
 * Shows the upgrade screen; its button asks InAppBilling to buy the item named by
 * FCLMain.FULL_FEATURES_UNLOCKED. On a paid answer it stores that same key as true, flags FCLMain
 * for a rescan and closes; an unpaid answer only swaps the text to the unpaid message.
 */
package com.fensator.fcl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

/**
 * Sells the full version: the in-app item full_package.
 */
public class PremiumFeatures extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fc_premium);

		findViewById(R.id.premium_upgrade).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InAppBilling.purchase(PremiumFeatures.this, FCLMain.FULL_FEATURES_UNLOCKED,
						new InAppBilling.OnPurchaseFinished() {

							@Override
							public void onPurchaseFinished(String sku, boolean paid) {

								if (!paid) {

									((TextView) findViewById(R.id.premium_text))
											.setText(R.string.pre_unpaid);
									// The screen stays open, so the user can tap the button again.
									return;
								}

								// commit writes synchronously, so the flag is saved before finish
								// hands control back.
								getSharedPreferences(FCLMain.prefName, MODE_PRIVATE).edit()
										.putBoolean(FCLMain.FULL_FEATURES_UNLOCKED, true).commit();

								// The main list scans again on resume, with the pro game list.
								FCLMain.needRefresh = true;

								finish();
							}
						});
			}
		});
	}
}
