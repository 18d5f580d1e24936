/*
 * Builds a form of fourteen water-quality text fields, reuses the one inflated view across view
 * recreation, and copies values into and out of it. onCreate inflates the layout and calls
 * initView to bind each EditText field. onCreateView detaches that cached view from any old parent
 * and returns it. WaterSetTextOrId fills the fields from strings, and waterSetData reads them into
 * a new WaterDate kept in waterData. Both need initView to have run first, so they are only usable
 * after onCreate; the other lifecycle overrides only log.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.dalribex.yu2le301.R;

public class WaterQualityFragment extends Fragment {
    /**
     * Inflated once per fragment instance in onCreate and returned by every onCreateView call, so
     * text typed into the fields stays while this fragment object lives, even if its view is
     * destroyed and rebuilt.
     */
    private View mMainView;
    /**
     * Each of these is bound by initView to one EditText in the layout; they stay null until
     * onCreate has run, and any call that touches them before then throws NullPointerException.
     */
    private EditText water_ammonia, water_nitrite, water_do, water_ph,
            water_sulfide, water_phosphate, water_chlorine, water_cuprum,
            water_chromium, water_basicity, water_hardness, water_iron,
            water_dimness, water_vitriol;
    /**
     * Holds the snapshot from the latest waterSetData call; it is null before the first call, and
     * each call replaces it with a new object rather than updating the old one.
     */
    WaterDate waterData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("f2", "fragment2-->onCreate()");

        // Inflation is done here rather than in onCreateView so the view can be cached. The
        // activity's view pager is passed as root with attachToRoot false, which only supplies
        // layout params and does not add the view to it.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mMainView = inflater.inflate(R.layout.fragment2,
                getActivity().findViewById(R.id.log_add_viewpager),
                false);
        // Must come after the inflate above, since initView looks every field up inside mMainView.
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 先从其父容器中删除肯能已存在的View否则或许会出现重复父类View错误
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        // On the first call parent is null, because the inflate in onCreate did not attach the
        // view; it is non-null only when a previously returned view is still in a container.
        if (parent != null) {
            // Only mMainView is detached; the old parent's other children stay.
            parent.removeView(mMainView);
            Log.v("f2", "fragment2-->移除已存在的View");
        }
        return mMainView;
    }

    private void initView() { // 初始化组件变量
        water_ammonia = mMainView
                .findViewById(R.id.et_addlog_water_ammonia);
        water_nitrite = (EditText) mMainView.findViewById(R.id.et_addlog_water_nitrite);
        water_do = (EditText) mMainView.findViewById(R.id.et_addlog_water_do);
        water_ph = (EditText) mMainView.findViewById(R.id.et_addlog_water_ph);
        water_sulfide = (EditText) mMainView.findViewById(R.id.et_addlog_water_sulfide);
        water_phosphate = (EditText) mMainView.findViewById(R.id.et_addlog_water_phosphate);
        water_chlorine = (EditText) mMainView.findViewById(R.id.et_addlog_water_chlorine);
        water_cuprum = (EditText) mMainView.findViewById(R.id.et_addlog_water_cuprum);
        water_chromium = (EditText) mMainView.findViewById(R.id.et_addlog_water_chromium);
        water_basicity = (EditText) mMainView.findViewById(R.id.et_addlog_water_basicity);
        water_hardness = (EditText) mMainView.findViewById(R.id.et_addlog_water_hardness);
        water_iron = (EditText) mMainView.findViewById(R.id.et_addlog_water_iron);
        water_dimness = (EditText) mMainView.findViewById(R.id.et_addlog_water_dimness);
        water_vitriol = (EditText) mMainView.findViewById(R.id.et_addlog_water_vitriol);

    }


    /**
     * Arguments are matched to fields purely by position, in the same order as the fields are
     * declared. Swapping two arguments silently puts the values in the wrong boxes, since every
     * parameter is a String.
     */
    public void WaterSetTextOrId(String water_ammonia_str, String water_nitrite_str,
                                 String water_do_str, String water_ph_str,
                                 String water_sulfide_str, String water_phosphate_str,
                                 String water_chlorine_str, String water_cuprum_str,
                                 String water_chromium_str, String water_basicity_str,
                                 String water_hardness_str, String water_iron_str,
                                 String water_dimness_str, String water_vitriol_str) {
        water_ammonia.setText(water_ammonia_str);
        water_nitrite.setText(water_nitrite_str);
        water_do.setText(water_do_str);
        water_ph.setText(water_ph_str);
        water_sulfide.setText(water_sulfide_str);
        water_phosphate.setText(water_phosphate_str);
        water_chlorine.setText(water_chlorine_str);
        water_cuprum.setText(water_cuprum_str);
        water_chromium.setText(water_chromium_str);
        water_basicity.setText(water_basicity_str);
        water_hardness.setText(water_hardness_str);
        water_iron.setText(water_iron_str);
        water_dimness.setText(water_dimness_str);
        water_vitriol.setText(water_vitriol_str);
    }

    /**
     * Copies each field's current text as a String with no parsing, trimming or validation, so an
     * empty field becomes an empty string. The result is stored in waterData rather than returned,
     * so callers must read that field after calling this.
     */
    public void waterSetData() {
        waterData = new WaterDate();
        waterData.setAmmonia(water_ammonia.getText().toString());
        waterData.setNitrite(water_nitrite.getText().toString());
        waterData.setWater_do(water_do.getText().toString());
        waterData.setPh(water_ph.getText().toString());
        waterData.setSulfide(water_sulfide.getText().toString());
        waterData.setPhosphate(water_phosphate.getText().toString());
        waterData.setChlorine(water_chlorine.getText().toString());
        waterData.setCuprum(water_cuprum.getText().toString());
        waterData.setChromium(water_chromium.getText().toString());
        waterData.setBasicity(water_basicity.getText().toString());
        waterData.setHardness(water_hardness.getText().toString());
        waterData.setIron(water_iron.getText().toString());
        waterData.setDimness(water_dimness.getText().toString());
        waterData.setVitriol(water_vitriol.getText().toString());
    }

    /**
     * These lifecycle overrides add nothing beyond a verbose log line under the tag f2, which lets
     * the call order be followed in logcat.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("f2", "fragment2-->onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("f2", "fragment2-->onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("f2", "fragment2-->onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("f2", "fragment2-->onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("f2", "fragment2-->onStop()");
    }

    /**
     * Plain holder for the fourteen readings, all kept as Strings with no checks. It is an inner,
     * non-static class, so each instance keeps a reference to the fragment that created it.
     */
    class WaterDate {

        private String ammonia;//氨氮

        private String nitrite;//亚硝酸盐

        private String water_do;//溶解氧DO

        private String ph;//ph值


        private String sulfide;//硫化物

        private String phosphate;//磷酸盐

        private String chlorine;//总氯

        private String cuprum;//铜

        private String chromium;//总铬

        private String basicity;//碱度*

        private String hardness;//总硬度

        private String iron;//铁

        private String dimness;

        private String vitriol;
        /**
         * ammonia : string
         * nitrite : string
         * water_do : string
         * ph : string
         * sulfide : string
         * phosphate : string
         * chlorine : string
         * cuprum : string
         * chromium : string
         * basicity : string
         * hardness : string
         * iron : string
         * dimness : string
         * vitriol : string
         */


        public String getAmmonia() {
            return ammonia;
        }

        /**
         * Every setter stores the value as given, null included, and every getter returns it
         * unchanged; nothing converts the text to a number.
         */
        public void setAmmonia(String ammonia) {
            this.ammonia = ammonia;
        }

        public String getNitrite() {
            return nitrite;
        }

        public void setNitrite(String nitrite) {
            this.nitrite = nitrite;
        }

        public String getWater_do() {
            return water_do;
        }

        public void setWater_do(String water_do) {
            this.water_do = water_do;
        }

        public String getPh() {
            return ph;
        }

        public void setPh(String ph) {
            this.ph = ph;
        }

        public String getSulfide() {
            return sulfide;
        }

        public void setSulfide(String sulfide) {
            this.sulfide = sulfide;
        }

        public String getPhosphate() {
            return phosphate;
        }

        public void setPhosphate(String phosphate) {
            this.phosphate = phosphate;
        }

        public String getChlorine() {
            return chlorine;
        }

        public void setChlorine(String chlorine) {
            this.chlorine = chlorine;
        }

        public String getCuprum() {
            return cuprum;
        }

        public void setCuprum(String cuprum) {
            this.cuprum = cuprum;
        }

        public String getChromium() {
            return chromium;
        }

        public void setChromium(String chromium) {
            this.chromium = chromium;
        }

        public String getBasicity() {
            return basicity;
        }

        public void setBasicity(String basicity) {
            this.basicity = basicity;
        }

        public String getHardness() {
            return hardness;
        }

        public void setHardness(String hardness) {
            this.hardness = hardness;
        }

        public String getIron() {
            return iron;
        }

        public void setIron(String iron) {
            this.iron = iron;
        }

        public String getDimness() {
            return dimness;
        }

        public void setDimness(String dimness) {
            this.dimness = dimness;
        }

        public String getVitriol() {
            return vitriol;
        }

        /**
         * The last setter waterSetData calls, matching the last argument of WaterSetTextOrId.
         */
        public void setVitriol(String vitriol) {
            this.vitriol = vitriol;
        }

    }


}
