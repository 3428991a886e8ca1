/*
 * Base class for the panels of a development screen that take values from the shared
 * CRPluginInterface singleton and pass connection events up to their parent. onCreate makes the
 * panel the singleton's single listener and, when a connection is already up, asks for all
 * settings. Subclasses override the empty receive callbacks they need. The connection and version
 * callbacks are handed straight to the parent fragment.
 */
package com.calronix.vizzini.controlroombasic.fragments.panels;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.fragments.DevelopmentFragment;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

public abstract class AbstractPanelFragment extends Fragment implements CRPluginInterface.CRPluginInterfaceListener
{

    public AbstractPanelFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The singleton keeps one listener, so the panel created most recently replaces any
        // earlier one and gets all callbacks from then on.
        CRPluginInterface.getInstance().listener = this;
        // Settings are only requested over a live connection; with no connection, values come only
        // after a later request.
        if (CRPluginInterface.getInstance().isConnected())
        {
            CRPluginInterface.getInstance().sendCommand(Commands.sendAllSettings);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The shared interface must not keep a destroyed panel as its listener.
        CRPluginInterface.getInstance().releaseListener(this);
    }

    @Override
    public void receiveNewValue(String valueTypeString, float value)
    {

    }

    @Override
    public void receiveRange(String rangeType, float min, float max)
    {

    }

    @Override
    public void receivePreset(String presetName, String presetKey, String presetValue)
    {

    }

    @Override
    public void receiveColorLabel(ColorMarker.Color color)
    {

    }

    @Override
    public void receiveFlagValue(int flag)
    {

    }

    @Override
    public void pluginInterfaceDidStopAutoServiceSearch()
    {

    }

    /**
     * The panel must be nested in a DevelopmentFragment: any other parent fails the cast, and a
     * panel with no parent gets a null.
     */
    @Override
    public void pluginInterfaceConnecting()
    {
        ((DevelopmentFragment)this.getParentFragment()).pluginInterfaceConnecting();
    }

    @Override
    public void pluginInterfaceConnected()
    {
        ((DevelopmentFragment)this.getParentFragment()).pluginInterfaceConnected();
    }

    @Override
    public void pluginInterfaceDisconnected()
    {
        ((DevelopmentFragment)this.getParentFragment()).pluginInterfaceDisconnected();
    }

    @Override
    public void receiveVersion(String versionNumber)
    {
        ((DevelopmentFragment)this.getParentFragment()).receiveVersion(versionNumber);
    }
}
