/*
 * Forwards each click to the owning panel's listener, read at click time; clicks are dropped while
 * no listener is set.
 */
package app.recorder;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
  final ControlPanel owner;
  
  ControlClickListener(ControlPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    if (owner.listener != null) {
      owner.listener.onControlClick();
    }
  }
}
