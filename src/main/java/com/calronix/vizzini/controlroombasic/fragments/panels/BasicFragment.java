/*
 * Panel with eleven basic development sliders and a black-and-white toggle, kept in step with the
 * plugin in both directions. onCreateView looks up the components, sets each one's value type and
 * listener, then asks the plugin for every setting. Incoming values arrive through receiveNewValue
 * and setValue, which match setting names to components. Incoming ranges arrive through
 * receiveRange. When the user changes a component, valueChangedForType sends the change out.
 * onSaveInstanceState stores each component's value under its field name, and onCreateView reads
 * the values back under the same keys.
 */
package com.calronix.vizzini.controlroombasic.fragments.panels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.compound.PhotoDevelopmentComponent;
import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.utils.MinMax;

public class BasicFragment extends AbstractPanelFragment implements  PhotoDevelopmentComponent.PhotoDevelopmentComponentListener
{
    /**
     * These fields are set in setUpViews and stay null until onCreateView has run. The save,
     * receive and range methods use them without null checks, so those methods need the view to
     * exist.
     */
    private PhotoDevelopmentComponent tempPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent tintPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent exposurePhotoDevelopmentComponent;
    private PhotoDevelopmentComponent contrastPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent highlightsPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent shadowsPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent whitesPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent blacksPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent clarityPhotoDevelopmentComponent;
    private PhotoDevelopmentComponent vibrancePhotoDevelopmentComponent;
    private PhotoDevelopmentComponent saturationPhotoDevelopmentComponent;

    public BasicFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basic, container, false);

        // setUpViews must run before the restore below, because the restore calls into the
        // component fields it fills.
        this.setUpViews(view);

        // Unlike onCreate in the base class, this request is sent without checking whether a
        // connection is up.
        CRPluginInterface.getInstance().sendCommand(Commands.sendAllSettings);
        // State is restored only on re-creation, using the keys written in onSaveInstanceState.
        // getFloat returns 0 for a missing key, so renaming a key on one side only sets that
        // slider to 0.
        if (savedInstanceState != null)
        {
            this.tempPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("tempPhotoDevelopmentComponent"));
            this.tintPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("tintPhotoDevelopmentComponent"));
            this.exposurePhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("exposurePhotoDevelopmentComponent"));
            this.contrastPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("contrastPhotoDevelopmentComponent"));
            this.highlightsPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("highlightsPhotoDevelopmentComponent"));
            this.shadowsPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("shadowsPhotoDevelopmentComponent"));
            this.whitesPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("whitesPhotoDevelopmentComponent"));
            this.blacksPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("blacksPhotoDevelopmentComponent"));
            this.clarityPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("clarityPhotoDevelopmentComponent"));
            this.vibrancePhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("vibrancePhotoDevelopmentComponent"));
            this.saturationPhotoDevelopmentComponent.setLightroomValue(savedInstanceState.getFloat("saturationPhotoDevelopmentComponent"));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Each key must match the one read in onCreateView. Keys are looked up by name, so the
        // order of these puts does not matter.
        outState.putFloat("tempPhotoDevelopmentComponent", this.tempPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("tintPhotoDevelopmentComponent", this.tintPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("contrastPhotoDevelopmentComponent", this.contrastPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("exposurePhotoDevelopmentComponent", this.exposurePhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("highlightsPhotoDevelopmentComponent", this.highlightsPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("shadowsPhotoDevelopmentComponent", this.shadowsPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("whitesPhotoDevelopmentComponent", this.whitesPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("blacksPhotoDevelopmentComponent", this.blacksPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("clarityPhotoDevelopmentComponent", this.clarityPhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("vibrancePhotoDevelopmentComponent", this.vibrancePhotoDevelopmentComponent.getLightroomValue());
        outState.putFloat("saturationPhotoDevelopmentComponent", this.saturationPhotoDevelopmentComponent.getLightroomValue());
    }

    private void setUpViews(View view)
    {
        // These lookups depend on the ids in fragment_basic. An id missing from that layout leaves
        // its field null, and the calls below then fail.
        this.tempPhotoDevelopmentComponent = view.findViewById(R.id.tempPhotoDevelopmentComponent);
        this.tintPhotoDevelopmentComponent = view.findViewById(R.id.tintPhotoDevelopmentComponent);
        this.exposurePhotoDevelopmentComponent = view.findViewById(R.id.exposurePhotoDevelopmentComponent);
        this.contrastPhotoDevelopmentComponent = view.findViewById(R.id.contrastPhotoDevelopmentComponent);
        this.highlightsPhotoDevelopmentComponent = view.findViewById(R.id.highlightsPhotoDevelopmentComponent);
        this.shadowsPhotoDevelopmentComponent = view.findViewById(R.id.shadowsPhotoDevelopmentComponent);
        this.whitesPhotoDevelopmentComponent = view.findViewById(R.id.whitesPhotoDevelopmentComponent);
        this.blacksPhotoDevelopmentComponent = view.findViewById(R.id.blacksPhotoDevelopmentComponent);
        this.clarityPhotoDevelopmentComponent = view.findViewById(R.id.clarityPhotoDevelopmentComponent);
        this.vibrancePhotoDevelopmentComponent = view.findViewById(R.id.vibrancePhotoDevelopmentComponent);
        this.saturationPhotoDevelopmentComponent = view.findViewById(R.id.saturationPhotoDevelopmentComponent);

        // The value type set here is what valueChangedForType receives back from each component,
        // so it decides which setting a user change is sent as.
        this.tempPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Temperature);
        this.tintPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Tint);
        this.exposurePhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Exposure);
        this.contrastPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Contrast);
        this.highlightsPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Highlights);
        this.shadowsPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Shadows);
        this.whitesPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Whites);
        this.blacksPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Blacks);
        this.clarityPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Clarity);
        this.vibrancePhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Vibrance);
        this.saturationPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.Saturation);

        // Registering this fragment means every slider's change ends up in valueChangedForType.
        this.tempPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.tintPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.exposurePhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.contrastPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.highlightsPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.shadowsPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.whitesPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.blacksPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.clarityPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.vibrancePhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        this.saturationPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);

        Button bwColorButton = view.findViewById(R.id.bwColorButton);
        bwColorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button sends only the toggle command and changes no local state. Any change
                // in values comes back later through the receive callbacks.
                CRPluginInterface.getInstance().sendCommand(Commands.toggleBW);
            }
        });
    }

    /**
     * Matches the incoming setting name against fixed strings, ignoring case, so "exposure2012"
     * and "Exposure2012" both reach the exposure slider. Names with no match, such as the plain
     * string "Exposure", are dropped without any effect. Outgoing changes use ValueTypes, so the
     * strings here and that enum are two separate mappings.
     */
    private void setValue(String valueTypeString, float value)
    {
        if (valueTypeString.equalsIgnoreCase("Temperature"))
        {
            this.tempPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Tint"))
        {
            this.tintPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Exposure2012"))
        {
            this.exposurePhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Contrast2012"))
        {
            this.contrastPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Highlights2012"))
        {
            this.highlightsPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Shadows2012"))
        {
            this.shadowsPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Whites2012"))
        {
            this.whitesPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Blacks2012"))
        {
            this.blacksPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Clarity2012"))
        {
            this.clarityPhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Vibrance"))
        {
            this.vibrancePhotoDevelopmentComponent.setLightroomValue(value);
        }
        else if (valueTypeString.equalsIgnoreCase("Saturation"))
        {
            this.saturationPhotoDevelopmentComponent.setLightroomValue(value);
        }
    }
    @Override
    public void receiveNewValue(String valueTypeString, float value)
    {
        // Every incoming value is sent to setValue, which updates at most one slider.
        this.setValue(valueTypeString, value);
    }

    @Override
    public void receiveRange(String rangeType, float min, float max)
    {
        // Only the temperature and tint ranges are used. Ranges of any other type are ignored.
        if (rangeType.equalsIgnoreCase("TempRange"))
        {
            // A temperature range starting at 2000 is shown as 0 to 100 instead
            if (min == 2000)
            {
                // The test is an exact float match on 2000. A range of (2000, 50000) becomes (0,
                // 100), while a range of (2001, 50000) passes through unchanged.
                min = 0;
                max = 100;
            }

            MinMax minMax = new MinMax(min, max);
            this.tempPhotoDevelopmentComponent.setMinMaxRange(minMax);
        }
        else if (rangeType.equalsIgnoreCase("TintRange"))
        {
            // The tint range is used as received, with no remapping.
            MinMax minMax = new MinMax(min, max);
            this.tintPhotoDevelopmentComponent.setMinMaxRange(minMax);
        }
    }

    @Override
    public void valueChangedForType(float value, ValueTypes valueType)
    {
        // A change from any of the eleven sliders is forwarded to the plugin with the value type
        // given in setUpViews.
        CRPluginInterface.getInstance().sendValue(value, valueType);
    }
}
