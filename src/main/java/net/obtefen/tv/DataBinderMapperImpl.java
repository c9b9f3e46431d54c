/*
 * Turns the root view of an inflated layout into its matching binding object. A static table maps
 * layout ids to local numbers 1 to 20. getDataBinder looks the id up and requires the root view to
 * carry a tag. It compares that tag with the string expected for the layout, then builds the
 * binding either straight from the view or from the array that ScreenBinding.mapBindings fills.
 * Bindings built from that array have the root tag cleared, are linked back to the view and get
 * invalidateAll before return. Layout ids missing from the table give null, and
 * collectDependencies supplies one more mapper from the androidx base adapters library.
 */
package net.obtefen.tv;

import strings.StringFormatter;

import mapper.DataBinderMapper;
import mapper.ScreenBinding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;

import java.util.ArrayList;
import java.util.List;

import layouts.DetailBinding;
import layouts.InfoBinding;
import layouts.InputBinding;
import app.focus.ItemChoiceBinding;
import layouts.ItemLabelBinding;
import app.focus.ItemMenuBinding;
import layouts.ItemSimpleBinding;
import layouts.ChannelItemBindingImpl;
import layouts.ItemSwitchBinding;
import layouts.ItemToggleBinding;
import layouts.ControlsBinding;
import layouts.OptionsBinding;
import layouts.OverlayBinding;
import layouts.PagerBinding;
import layouts.PanelBinding;
import layouts.ItemRowBinding;
import layouts.PlayerPanelBinding;
import layouts.SearchBinding;
import layouts.SettingsBinding;
import layouts.ThumbBinding;

import net.obtefen.tv.extra.ScrollTextView;

import hidden.StringDecoder;

/**
 * The only state is the static lookup table, and the methods of this class only read it, so one
 * instance can serve any number of calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * The local layout numbers run from 1 to 20 with no gaps or repeats, one per layout. Each one
     * is stored once as a value in INTERNAL_LAYOUT_ID_LOOKUP and used once as a switch label in
     * getDataBinder. They must stay above zero, because SparseIntArray.get returns 0 for a missing
     * key and getDataBinder treats 0 as an unknown layout.
     */
    private static final int LAYOUT_ITEMSIMPLE = 2;

    private static final int LAYOUT_ITEMSWITCH = 11;

    /**
     * Paired with R.layout.item_channel in the table; the case for 10 builds a
     * ChannelItemBindingImpl straight from the view.
     */
    private static final int LAYOUT_CHANNELITEM = 10;

    private static final int LAYOUT_ITEMCHOICE = 14;

    private static final int LAYOUT_ITEMMENU = 13;

    private static final int LAYOUT_ITEMLABEL = 8;

    private static final int LAYOUT_INFO = 16;

    private static final int LAYOUT_INPUT = 19;

    private static final int LAYOUT_OVERLAY = 20;

    private static final int LAYOUT_CONTROLS = 6;

    private static final int LAYOUT_PAGER = 18;

    private static final int LAYOUT_ITEMTOGGLE = 9;

    private static final int LAYOUT_OPTIONS = 17;

    private static final int LAYOUT_SEARCH = 15;

    private static final int LAYOUT_DETAIL = 4;

    private static final int LAYOUT_THUMB = 5;

    private static final int LAYOUT_ITEMROW = 12;

    /**
     * Paired with R.layout.activity_login in the table, so that resource id resolves to 1 and
     * reaches the first switch case.
     */
    private static final int LAYOUT_PANEL = 1;

    private static final int LAYOUT_PLAYERPANEL = 3;

    private static final int LAYOUT_SETTINGS = 7;

    /**
     * Keyed by the layout id the caller passes in, with the local numbers above as values. The
     * capacity of 20 matches the 20 entries added in the static block, so filling it needs no
     * growth. Any entry added later must use a number that has a switch case, or getDataBinder
     * leaves the switch without a match and returns null.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);

    static {
        // Runs once when the class is initialised, before any lookup. Some keys come from R.layout
        // fields and others are literal integers; a literal key matches only if the caller passes
        // exactly that value. Worked example: getDataBinder(R.layout.item_channel, v) gets 10 from
        // this table and enters the LAYOUT_CHANNELITEM case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_PANEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558429, LAYOUT_ITEMSIMPLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558430, LAYOUT_PLAYERPANEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558431, LAYOUT_DETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558432, LAYOUT_THUMB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558433, LAYOUT_CONTROLS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558467, LAYOUT_SETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558468, LAYOUT_ITEMLABEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558469, LAYOUT_ITEMTOGGLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_channel, LAYOUT_CHANNELITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558471, LAYOUT_ITEMSWITCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558472, LAYOUT_ITEMROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558473, LAYOUT_ITEMMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558474, LAYOUT_ITEMCHOICE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558559, LAYOUT_SEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558563, LAYOUT_INFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558564, LAYOUT_OPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558565, LAYOUT_PAGER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558566, LAYOUT_INPUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558567, LAYOUT_OVERLAY);
    }

    /**
     * Builds a fresh list on every call holding a single mapper from the androidx base adapters
     * package, so the caller can consult that mapper as well. The capacity of 1 fits the one
     * entry, and the raw return type means callers see a plain List.
     */
    @Override
    public final List collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Returns null for layout ids absent from the table. It throws when the root has no tag or the
     * wrong tag, and otherwise returns a newly built binding. Nothing is cached here, so two calls
     * on the same view construct two bindings.
     */
    @Override
    public final ScreenBinding getDataBinder(int layoutId, View view) {
        // SparseIntArray.get yields 0 when the key is absent, which is why 0 is never used as a
        // layout number; an unknown id skips the whole block and ends at the final return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The switch cases compare their expected string against this tag, so it is read once
            // before the switch.
            final Object tag = view.getTag();
            // A root with no tag cannot match any case, so the method throws before entering the
            // switch instead of returning null.
            if (tag == null) {
                throw new RuntimeException(StringDecoder.decode("ScKit-998dc19143b21f7400bcf190a3371778f79dc15f4f197ce8fb741eb4e2e58860", "ScKit-5fbb54c7d4795e85"));
            }
            // There are 20 cases, one per local number. Each one either returns a binding or
            // throws IllegalArgumentException, so no case falls through into the next. equals is
            // called on the decoded string and not on the tag, so a tag of some other type fails
            // the test without an exception.
            switch(localizedLayoutId) {
                case  LAYOUT_PANEL: {
                    if (StringDecoder.decode("ScKit-655aef929304cac74c4f02bc126de13fc444f65cdd2d1b6258c304d9be8f354e", "ScKit-2b3332851b350121").equals(tag)) {
                        // mapBindings fills 12 slots and the constructor reads indices 0 to 11; in
                        // every mapped case the count stays one above the highest index read. Slot
                        // 0 is the root and is cast to FrameLayout when its tag is cleared, so a
                        // different root type would throw ClassCastException there.
                        Object[] mapped = ScreenBinding.mapBindings(view, 12, null, PanelBinding.VIEWS_WITH_IDS);
                        PanelBinding binding = new PanelBinding(null, view, (Button) mapped[7], (ImageView) mapped[1],
                                (ImageView) mapped[8], (Spinner) mapped[4], (EditText) mapped[6], (TextView) mapped[11],
                                (TextView) mapped[3], (EditText) mapped[5], (TextView) mapped[10], (TextView) mapped[9],
                                (TextView) mapped[2]);
                        // -1L sets all 64 bits of dirtyFlags, so every flag starts out set before
                        // invalidateAll is called.
                        binding.dirtyFlags = -1L;
                        ((FrameLayout) mapped[0]).setTag(null);
                        // The steps run in a fixed order: the root tag is cleared only after the
                        // tag test has passed, setRootTag receives the same root, and
                        // invalidateAll runs last, after the binding is wired to its view.
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    // Reached when the layout id is known but the tag differs from the expected
                    // string; the actual tag is passed to StringFormatter.format together with a
                    // decoded string, so the offending value can appear in the exception message.
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b360df923f846b8d1dce8eb55d4c66fcabadca9f2e3c764fc2267b7313aceefa807b48b72dd287bb2b7828e6946261dacac33cd9ad654b58dbba57a143f87ba8", "ScKit-5fbb54c7d4795e85")));
                }
                case  LAYOUT_ITEMSIMPLE: {
                    if (StringDecoder.decode("ScKit-61190040ea5c73eb07990a09edad4619633f63fff7245ed65c0936c069cb495a", "ScKit-540d7e980b180178").equals(tag)) {
                        // Item layouts such as this one skip mapBindings. The binding's own
                        // constructor receives the root view, and this case neither clears a tag
                        // nor calls invalidateAll.
                        return new ItemSimpleBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-0cceab6d15346cc5f9580786dd3528d617345938f54bc428b021be11e77b005f9da28a41d06da813e40cdbefb5137f3df4c74822a6d5864b8f1352518187e953", "ScKit-540d7e980b180178")));
                }
                case  LAYOUT_PLAYERPANEL: {
                    if (StringDecoder.decode("ScKit-9d76560105d7806c75ea6e5c9e1619a63b82c57a7d0b84c63f830452345022d0", "ScKit-f9ee5a930f08ac08").equals(tag)) {
                        // 21 slots, indices 0 to 20. Four repeating groups sit five indices apart:
                        // FrameLayouts at 1, 6, 11 and 16, PlayerViews at 2, 7, 12 and 17,
                        // LinearLayouts at 3, 8, 13 and 18, ImageButtons at 4, 9, 14 and 19, and
                        // TextViews at 5, 10, 15 and 20. The LinearLayout root at 0 is passed
                        // last.
                        Object[] mapped = ScreenBinding.mapBindings(view, 21, null, PlayerPanelBinding.VIEWS_WITH_IDS);
                        PlayerPanelBinding binding = new PlayerPanelBinding(null, view, (FrameLayout) mapped[1],
                                (FrameLayout) mapped[6], (FrameLayout) mapped[11], (FrameLayout) mapped[16],
                                (LinearLayout) mapped[3], (LinearLayout) mapped[8], (LinearLayout) mapped[13],
                                (LinearLayout) mapped[18], (TextView) mapped[5], (TextView) mapped[10],
                                (TextView) mapped[15], (TextView) mapped[20], (PlayerView) mapped[2],
                                (PlayerView) mapped[7], (PlayerView) mapped[12], (PlayerView) mapped[17],
                                (ImageButton) mapped[4], (ImageButton) mapped[9], (ImageButton) mapped[14],
                                (ImageButton) mapped[19], (LinearLayout) mapped[0]);
                        binding.dirtyFlags = -1L;
                        // Unlike the cases that call setRootTag, this one clears the tag through
                        // the binding's rootLayout field. It then stores the binding on the view
                        // under the key R.id.dataBinding, where view.getTag(R.id.dataBinding) can
                        // fetch it back.
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-0cceab6d15346cc5f9580786dd3528d646df14eaf0040ae44e1bb313803ade155507fce15aca4feed7cb7e5b138f721ec0ae5cf3793f5dab2dee94966bcc58ae", "ScKit-540d7e980b180178")));
                }
                case  LAYOUT_DETAIL: {
                    if (StringDecoder.decode("ScKit-1513d4af70900950ab53b4ac415f326bb998d7ea26069250c09adde52072cbe4", "ScKit-39a161d5d43dbf86").equals(tag)) {
                        // 16 slots, indices 0 to 15, with a ConstraintLayout root at 0 that has
                        // its tag cleared further down.
                        Object[] mapped = ScreenBinding.mapBindings(view, 16, null, DetailBinding.VIEWS_WITH_IDS);
                        // views the binding does not keep are still type-checked
                        Guideline guidelineAt6 = (Guideline) mapped[6];
                        SurfaceView surfaceAt1 = (SurfaceView) mapped[1];
                        // Constructor arguments follow the binding's parameter order, not index
                        // order: index 4 comes first and 15 near the end. Any change to a
                        // parameter position therefore means remapping the matching index here.
                        DetailBinding binding = new DetailBinding(null, view, (ScrollTextView) mapped[4],
                                (ScrollTextView) mapped[5], (LinearLayout) mapped[3], (LinearLayout) mapped[9],
                                (LinearLayout) mapped[12], (HorizontalScrollView) mapped[11], (TextView) mapped[10],
                                (ScrollTextView) mapped[15], (PlayerView) mapped[2], (ImageView) mapped[13],
                                (TextView) mapped[14], (TextView) mapped[7], (TextView) mapped[8]);
                        binding.dirtyFlags = -1L;
                        ((ConstraintLayout) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-d0c03d13cee834cdb5d7d8e67edf605b2835e0a524bd2444143e414218be7aa83090477db7aeb8dce5fc390036663a4a3ac0775e1f28eca970da51f2e7cee845", "ScKit-f9ee5a930f08ac08")));
                }
                case  LAYOUT_THUMB: {
                    if (StringDecoder.decode("ScKit-a6158aae161fc66f204210d3a9097a8dcad5fe93259acd1ad023682d942db9a7", "ScKit-cdb5b30b49ed905d").equals(tag)) {
                        // 4 slots. Of the three non-root views, only the ImageView at index 1 goes
                        // into ThumbBinding. The ScrollTextView casts at 2 and 3 still throw
                        // ClassCastException if those slots hold another non-null view type.
                        Object[] mapped = ScreenBinding.mapBindings(view, 4, null, ThumbBinding.VIEWS_WITH_IDS);
                        ImageView image = (ImageView) mapped[1];
                        ScrollTextView scrollTextAt3 = (ScrollTextView) mapped[3];
                        ScrollTextView scrollTextAt2 = (ScrollTextView) mapped[2];
                        ThumbBinding binding = new ThumbBinding(null, view, image);
                        binding.dirtyFlags = -1L;
                        ((FrameLayout) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-0af2b477d571172cbd8172d5b6bab57d6e5c42e61c7b9aea50774ba65b3020951b0376a5e9927d04c6f00bd88013e1d627584a90ebba110fd0acd1f1b910652e", "ScKit-cdb5b30b49ed905d")));
                }
                case  LAYOUT_CONTROLS: {
                    if (StringDecoder.decode("ScKit-d136e5269f14caf12ec640c94a192cd04ab420c957498d226980f9f81030ec4e", "ScKit-da807d852b6c8119").equals(tag)) {
                        // 21 slots with a ConstraintLayout root at index 0, which is passed into
                        // the constructor itself. The VerticalSeekBarWrapper at 19 and the
                        // VerticalSeekBar at 20 come last; indices 16, 17 and 18 are cast without
                        // being passed on.
                        Object[] mapped = ScreenBinding.mapBindings(view, 21, null, ControlsBinding.VIEWS_WITH_IDS);
                        TextView textAt18 = (TextView) mapped[18];
                        TextView textAt16 = (TextView) mapped[16];
                        View viewAt17 = (View) mapped[17];
                        ControlsBinding binding = new ControlsBinding(null, view, (ImageButton) mapped[1],
                                (ImageButton) mapped[8], (ImageButton) mapped[14], (ImageButton) mapped[12],
                                (ImageButton) mapped[9], (ImageButton) mapped[4], (ImageButton) mapped[5],
                                (ImageButton) mapped[3], (ConstraintLayout) mapped[0], (ImageButton) mapped[7],
                                (ImageButton) mapped[6], (LinearLayout) mapped[2], (LinearLayout) mapped[15],
                                (ImageButton) mapped[13], (View) mapped[10], (ImageButton) mapped[11],
                                (VerticalSeekBarWrapper) mapped[19], (VerticalSeekBar) mapped[20]);
                        binding.dirtyFlags = -1L;
                        // Same pattern as the player panel case: the root tag is cleared through
                        // rootLayout, and the binding is stored under R.id.dataBinding on the view
                        // instead of going through setRootTag.
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-e51d3d3b28b24c640ef27cd93cebdf75fb7d246fb7c31202222eeb623f6de8ed963fb6b0c3f281f243e90bf9668597042d124a59ed3490afcfc1e599b352a238", "ScKit-cdb5b30b49ed905d")));
                }
                case  LAYOUT_SETTINGS: {
                    if (StringDecoder.decode("ScKit-7e877646c7f37a4fec61ad7ca7e9d04983c4305e538c0dcacbf721c8bb53e18a", "ScKit-9bf8297f6d4e3889").equals(tag)) {
                        // 18 slots, indices 0 to 17. SettingsBinding is constructed from the view
                        // and the value 0 alone, and the LinearLayout root at index 0 is the one
                        // mapped view whose state this case changes, by clearing its tag.
                        Object[] mapped = ScreenBinding.mapBindings(view, 18, null, SettingsBinding.VIEWS_WITH_IDS);
                        LinearLayout layoutAt2 = (LinearLayout) mapped[2];
                        Button buttonAt16 = (Button) mapped[16];
                        Button buttonAt17 = (Button) mapped[17];
                        ConstraintLayout layoutAt15 = (ConstraintLayout) mapped[15];
                        NestedScrollView scrollAt1 = (NestedScrollView) mapped[1];
                        TextView textAt4 = (TextView) mapped[4];
                        TextView textAt5 = (TextView) mapped[5];
                        TextView textAt8 = (TextView) mapped[8];
                        TextView textAt3 = (TextView) mapped[3];
                        TextView textAt9 = (TextView) mapped[9];
                        TextView textAt10 = (TextView) mapped[10];
                        TextView textAt11 = (TextView) mapped[11];
                        TextView textAt12 = (TextView) mapped[12];
                        TextView textAt13 = (TextView) mapped[13];
                        TextView textAt14 = (TextView) mapped[14];
                        TextView textAt6 = (TextView) mapped[6];
                        TextView textAt7 = (TextView) mapped[7];
                        SettingsBinding binding = new SettingsBinding(null, view, 0);
                        binding.dirtyFlags = -1L;
                        ((LinearLayout) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b1924951dedc84e750dc1424b4230564c2cb22ed1679b89ce88a1f2fd28bffe69657d5224efbce1e8a7671b1fde4c1cb", "ScKit-da807d852b6c8119")));
                }
                case  LAYOUT_ITEMLABEL: {
                    if (StringDecoder.decode("ScKit-d2a7ffabd119f8d98ed810b3a34bc0962717f7d3240d38eb0f3676a17923021e", "ScKit-9bf8297f6d4e3889").equals(tag)) {
                        // Takes the same direct path as the simple item case: the constructor gets
                        // the view, and nothing else is touched.
                        return new ItemLabelBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b855d8c5f06cc0153b72a73f9e77a9125388c5f786e9a5116decfcfbf31ac1886575f96d84beeef1f8e133f847102361c780b3da2f5f15370002a0688057036c", "ScKit-9bf8297f6d4e3889")));
                }
                case  LAYOUT_ITEMTOGGLE: {
                    if (StringDecoder.decode("ScKit-fedce36c4ccb7b13bae7854c3868679fb84ad8cdbf8e38652c99f0dc869a2ef2", "ScKit-a52a36e303bcd9ac").equals(tag)) {
                        // Direct construction again; only the tag test separates this layout from
                        // the other item layouts.
                        return new ItemToggleBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b855d8c5f06cc0153b72a73f9e77a91204be18cb8a52613e59771b65c8d39904b3642697fc21cd8ba4a2bf5f1cb2a173e5f5a180b81eb61c5097d69392a1be70", "ScKit-9bf8297f6d4e3889")));
                }
                case  LAYOUT_CHANNELITEM: {
                    if (StringDecoder.decode("ScKit-6afdf56f957a66221d8d1338ec93e774aa1853b48240b40aee6c49cf1c7961b5", "ScKit-a52a36e303bcd9ac").equals(tag)) {
                        // Tag checks differ per layout, so a view inflated from item_channel but
                        // carrying another layout's tag lands in the throw below and gets no
                        // binding.
                        return new ChannelItemBindingImpl(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-792609a27d3af4f72a1a1b23aabc550938df5e202737e4083756c1e2541d0671934e6cb9b08d5f3d6b7dbb7cc0272a1f", "ScKit-a52a36e303bcd9ac")));
                }
                case  LAYOUT_ITEMSWITCH: {
                    if (StringDecoder.decode("ScKit-6afdf56f957a66221d8d1338ec93e7745fa4ddfb1b843fe551f7ea20ced8ab2a", "ScKit-a52a36e303bcd9ac").equals(tag)) {
                        // Built directly from the view like the other item cases, after its own
                        // tag test.
                        return new ItemSwitchBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-792609a27d3af4f72a1a1b23aabc5509b2d05efbafa7d4ba7b2490ca79074f96009237e3f97a5e8290184f04c867e403838de6f78f18b2d5b3f78a21a487a4c0", "ScKit-a52a36e303bcd9ac")));
                }
                case  LAYOUT_ITEMROW: {
                    if (StringDecoder.decode("ScKit-567b2fd4888ae3ba4f6fe406506b34332c10cde183a162748e7273a901a705da", "ScKit-2df0a87722b3bc9a").equals(tag)) {
                        // Built directly from the view; this case and the menu and choice cases
                        // use the same construction pattern.
                        return new ItemRowBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-9d059f6f67f61315523abc8ddc62ea59305ff5363933c34a5a17e4a1de4b94b16f7a5b3f4e499befb19b6ec4e6e482ce", "ScKit-2df0a87722b3bc9a")));
                }
                case  LAYOUT_ITEMMENU: {
                    if (StringDecoder.decode("ScKit-567b2fd4888ae3ba4f6fe406506b3433a8cbe3769d05eb5f51c3678b84a078b8", "ScKit-2df0a87722b3bc9a").equals(tag)) {
                        // Built directly from the view once the tag matches.
                        return new ItemMenuBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-9d059f6f67f61315523abc8ddc62ea59d2e805ff42a40c91bfce5b0885dd43802acab66d812c45bcc7f8e7de998813d11d5565f0ff17dea69431ca073735a9ac", "ScKit-2df0a87722b3bc9a")));
                }
                case  LAYOUT_ITEMCHOICE: {
                    if (StringDecoder.decode("ScKit-d5da96c59ff42ad645d843887c6d670c94b3602aa8f3956235ae2d08545c5f36", "ScKit-9d5753ce0ead5515").equals(tag)) {
                        // Built directly from the view once the tag matches; a mismatch falls to
                        // the throw below.
                        return new ItemChoiceBinding(view);
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-9d059f6f67f61315523abc8ddc62ea599cbc7bc98c4fa6391c9f2ab723bc258594e7ca14aaaa91692dc8d74ab7ee8021", "ScKit-2df0a87722b3bc9a")));
                }
                case  LAYOUT_SEARCH: {
                    if (StringDecoder.decode("ScKit-a4d382a05afea24ccc3e1600714a0fa1cb0c574d6de9c1a323541fe1a1de909a", "ScKit-9d5753ce0ead5515").equals(tag)) {
                        // 6 slots. The Button at 5 and the EditText at 3 come first in the
                        // constructor, followed by the RecyclerView at 1 and the ImageView at 4.
                        // The ConstraintLayout at 2 is only cast.
                        Object[] mapped = ScreenBinding.mapBindings(view, 6, null, SearchBinding.VIEWS_WITH_IDS);
                        Button button = (Button) mapped[5];
                        EditText editText = (EditText) mapped[3];
                        ConstraintLayout layoutAt2 = (ConstraintLayout) mapped[2];
                        SearchBinding binding = new SearchBinding(null, view, button, editText,
                                (RecyclerView) mapped[1], (ImageView) mapped[4]);
                        binding.dirtyFlags = -1L;
                        ((RelativeLayout) mapped[0]).setTag(null);
                        // Besides the root, this case clears the tag of the binding's taggedView
                        // field; the input case does the same for its recyclerView. Both tags are
                        // cleared before setRootTag and invalidateAll run.
                        binding.taggedView.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-23494dedfc90fd1dac038b282093607186d9977b453e5c9dca890bd87e0256e0cc5b663eee89b0250e4b27ac19687869f21fc4b03694b824fa6291b24d1abd27", "ScKit-9d5753ce0ead5515")));
                }
                case  LAYOUT_INFO: {
                    if (StringDecoder.decode("ScKit-6fb47c0a7e31a3d7dc956e92eeb270f311118580b56e9da63d6022c4174971b4", "ScKit-d6878ac7bc79bf39").equals(tag)) {
                        // 8 slots with a NestedScrollView root at 0. The three Buttons are passed
                        // in descending index order 7, 6, 5, followed by the TextViews at 3 and 2;
                        // the LinearLayouts at 4 and 1 are only cast.
                        Object[] mapped = ScreenBinding.mapBindings(view, 8, null, InfoBinding.VIEWS_WITH_IDS);
                        Button buttonAt7 = (Button) mapped[7];
                        Button buttonAt6 = (Button) mapped[6];
                        Button buttonAt5 = (Button) mapped[5];
                        LinearLayout layoutAt4 = (LinearLayout) mapped[4];
                        LinearLayout layoutAt1 = (LinearLayout) mapped[1];
                        InfoBinding binding = new InfoBinding(null, view, buttonAt7, buttonAt6, buttonAt5,
                                (TextView) mapped[3], (TextView) mapped[2]);
                        binding.dirtyFlags = -1L;
                        ((NestedScrollView) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-0eb9b01ca6250d7d3a9dff9cd05606cc647237b224ab05db1916cc5cf347ff16b683ab5067e57dc99e9d57a17689433202422861b332fd0b64557c640f4129b0", "ScKit-9d5753ce0ead5515")));
                }
                case  LAYOUT_OPTIONS: {
                    if (StringDecoder.decode("ScKit-448ff14181c88286a53df0a0d8ec85a7a702b7a8a329af7524c26048b05eb884", "ScKit-541bc4cc0407f655").equals(tag)) {
                        // 9 slots: a NestedScrollView root and eight SwitchCompat views at indices
                        // 1 to 8. They are passed in the order 1, 2, 6, 7, 8, 4, 5, 3 to fit the
                        // constructor's parameter order, so the index-to-parameter pairing must be
                        // kept when editing.
                        Object[] mapped = ScreenBinding.mapBindings(view, 9, null, OptionsBinding.VIEWS_WITH_IDS);
                        OptionsBinding binding = new OptionsBinding(null, view, (SwitchCompat) mapped[1],
                                (SwitchCompat) mapped[2], (SwitchCompat) mapped[6], (SwitchCompat) mapped[7],
                                (SwitchCompat) mapped[8], (SwitchCompat) mapped[4], (SwitchCompat) mapped[5],
                                (SwitchCompat) mapped[3]);
                        binding.dirtyFlags = -1L;
                        ((NestedScrollView) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-9ca21e4f7fa0a9c3b0392057e2e4aca0cdaf269d80a3df20f0e1611ec7bb648af1aaf0db75665d5f2c9b970a3baf56501d987e8af969f7e05b0a29cde37e8735", "ScKit-d6878ac7bc79bf39")));
                }
                case  LAYOUT_PAGER: {
                    if (StringDecoder.decode("ScKit-8077a4c46516e5713f0fa3e68278f8b632d1672f4b2c0981bffc33cfe9d74f51", "ScKit-541bc4cc0407f655").equals(tag)) {
                        // 5 slots: the LinearLayout root at 0, the ViewPager at 1, the TabLayout
                        // at 2 and Buttons at 3 and 4; the constructor takes the Buttons first and
                        // the ViewPager last.
                        Object[] mapped = ScreenBinding.mapBindings(view, 5, null, PagerBinding.VIEWS_WITH_IDS);
                        PagerBinding binding = new PagerBinding(null, view, (Button) mapped[3], (Button) mapped[4],
                                (TabLayout) mapped[2], (ViewPager) mapped[1]);
                        binding.dirtyFlags = -1L;
                        ((LinearLayout) mapped[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b96de35ba1f1beec22591743be26ec26e40778d3fa3cfd71d0f2fe6b327e8ad7e4df69ada5c7535b7865d6acebf30149520531ac0b135999bab67fc3cf9dc516", "ScKit-541bc4cc0407f655")));
                }
                case  LAYOUT_INPUT: {
                    if (StringDecoder.decode("ScKit-cacc4d1ce60a005b53b42284747a182602949f7475b18dc68c25799a7716e9fdddbd4588fb3a9fbfacd4c9e58a5bcde2", "ScKit-c9d8c25169152d01").equals(tag)) {
                        // 7 slots. Only the RecyclerView at index 1 reaches InputBinding, and it
                        // is the second view whose tag gets cleared, through the binding's
                        // recyclerView field, right after the RelativeLayout root.
                        Object[] mapped = ScreenBinding.mapBindings(view, 7, null, InputBinding.VIEWS_WITH_IDS);
                        ImageButton buttonAt4 = (ImageButton) mapped[4];
                        ImageButton buttonAt3 = (ImageButton) mapped[3];
                        TextInputEditText inputAt6 = (TextInputEditText) mapped[6];
                        RelativeLayout layoutAt2 = (RelativeLayout) mapped[2];
                        RecyclerView list = (RecyclerView) mapped[1];
                        TextInputLayout inputLayoutAt5 = (TextInputLayout) mapped[5];
                        InputBinding binding = new InputBinding(null, view, list);
                        binding.dirtyFlags = -1L;
                        ((RelativeLayout) mapped[0]).setTag(null);
                        ((RecyclerView) binding.recyclerView).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-b96de35ba1f1beec22591743be26ec26cf0140b094a73105d146a67a31527e593fcb4e4cc17d664d9b2ee90ce2cbc8927d9691d2088e33347548282f0e00af87", "ScKit-541bc4cc0407f655")));
                }
                case  LAYOUT_OVERLAY: {
                    if (StringDecoder.decode("ScKit-d73985f348e9e96acec0880ca83824df9fc6e9cda8b958cf02516e786c2173b3", "ScKit-c9d8c25169152d01").equals(tag)) {
                        // Only 2 slots. Index 0 is the root and is also passed to OverlayBinding
                        // as its frame; the TextView at 1 is only cast.
                        Object[] mapped = ScreenBinding.mapBindings(view, 2, null, OverlayBinding.VIEWS_WITH_IDS);
                        FrameLayout frame = (FrameLayout) mapped[0];
                        TextView textAt1 = (TextView) mapped[1];
                        OverlayBinding binding = new OverlayBinding(null, view, frame);
                        binding.dirtyFlags = -1L;
                        ((FrameLayout) binding.rootLayout).setTag(null);
                        // Like the player panel and controls cases, the binding is stored under
                        // R.id.dataBinding on the view, and setRootTag is not called.
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException(StringFormatter.format(tag, StringDecoder.decode("ScKit-37394c9e152ff095a5142043b43459a4697e8c7b2cef7260b662d66f3e5a9acad294005037c7312ffdb9c851115ee9d4", "ScKit-c9d8c25169152d01")));
                }
            }
        }
        // Reached only for layout ids missing from the table, since every number the static block
        // stores has a case above that returns or throws.
        return null;
    }

    /**
     * Multi-root entry point. An empty array gives null. For a layout id in the table, only the
     * first view's tag is read, and a null tag throws RuntimeException. Every path that does not
     * throw returns null, so no binding comes back from this method for any layout.
     */
    @Override
    public final ScreenBinding getDataBinderForViews(View[] views, int layoutId) {
        if (views.length == 0) {
            return null;
        }
        // Same lookup and zero test as getDataBinder, so an id that is not in the table skips the
        // tag check entirely.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Indexing views[0] cannot go out of bounds because of the length check above; a null
            // element at that index throws NullPointerException on getTag.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException(StringDecoder.decode("ScKit-5d616dfe82e1eb705514bcddab39c32603667871663b9a996bbf3d3ff1c2f0b4", "ScKit-4773bcec89804c2f"));
            }
        }
        // Also the result when the first view's tag is present, since no binding is constructed in
        // this method.
        return null;
    }
}
