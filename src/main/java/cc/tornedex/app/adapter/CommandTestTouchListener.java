/*
 * A hidden gesture on a search result's command icon: holding it for ten seconds or more stops
 * Bluetooth discovery and opens BTCommandTest with that device's MAC address.
 */
package cc.tornedex.app.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cc.tornedex.app.activity.BTCommandTest;

class CommandTestTouchListener implements View.OnTouchListener {
		
		final SearchOutletAdapter adapter;
		final int position;
		
		private long pressTime = 0;
		
		CommandTestTouchListener(SearchOutletAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean result = false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Returning true on the down event keeps the matching up event coming to this
				// listener.
				pressTime = System.currentTimeMillis();
				result = true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				long delta = System.currentTimeMillis() - pressTime;
				// Whole seconds, truncated: a 9.9-second press gives 9 and does nothing.
				delta /= 1000;

				// a press of at least ten seconds opens the command test screen
				if (delta >= 10) {

					BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
					bta.cancelDiscovery();

					Intent intent = new Intent(adapter.context,
							BTCommandTest.class);
					intent.putExtra("mac", adapter.devices.get(position).mac);
					adapter.context.startActivity(intent);
				}
				
				result = true;
			}
			
			return result;
		}

	}
