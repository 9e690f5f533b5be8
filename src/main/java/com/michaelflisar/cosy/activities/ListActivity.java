/*
 * Shows one of four lists, chosen by Type, on top of a FastAdapter with a filter toolbar and a
 * sort menu: phone contacts, friends, similarity candidates for one friend, or similarity matches
 * to link in bulk. setupViews builds the rows, mostly by blocking on RxManager, and wires three
 * spinners and a debounced search box into updateFilter. updateFilter packs all four filter values
 * into one string and hands it to the adapter, whose predicate calls isFilteredOut for each row.
 * In the ListActivityDialog variant a tap posts a ListItemSelected on RxBus and finishes; the list
 * that opened it receives the event through the subscriptions made in registerBusEvents and writes
 * the link through DBManager and updateFriendLink. In Simils mode the rows load asynchronously,
 * are grouped under rank headers and can be multi-selected, and the list button saves every
 * selected link in one database transaction. Filter positions survive restarts through preferences
 * and recreation through Icepick state.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.ContactOperation;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.PhoneAccountType;
import com.michaelflisar.cosy.classes.Simil;
import com.michaelflisar.cosy.classes.SimpleSpinnerListener;
import com.michaelflisar.cosy.databinding.ActivityListBinding;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.michaelflisar.cosy.enums.AppType;
import com.michaelflisar.cosy.enums.Sort;
import com.michaelflisar.cosy.events.ContactChangedEvent;
import com.michaelflisar.cosy.events.FriendChangedEvent;
import com.michaelflisar.cosy.events.ListItemSelected;
import com.michaelflisar.cosy.events.SimilProgressEvent;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.interfaces.IContact;
import com.michaelflisar.cosy.recyclerview.items.ItemContact;
import com.michaelflisar.cosy.recyclerview.items.ItemHeader;
import com.michaelflisar.cosy.recyclerview.items.ItemSimil;
import com.michaelflisar.cosy.recyclerview.items.ItemSimilContact;
import com.michaelflisar.cosy.recyclerview.items.ItemSimilHeader;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.rx.RxUtil;
import com.michaelflisar.cosy.simils.SimilUtils;
import com.michaelflisar.cosy.utils.PhoneContactUtil;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.michaelflisar.swissarmy.adapters.ShortStringAdapter;
import com.michaelflisar.swissarmy.utils.ListUtils;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.michaelflisar.swissarmy.utils.Tools;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISelectionListener;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.listeners.ItemFilterListener;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter.utils.ComparableItemListImpl;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil;

import hu.akarnokd.rxjava2.debug.validator.ProtocolNonConformanceException;
import hu.akarnokd.rxjava2.debug.validator.RxJavaProtocolValidator;

import icepick.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("Convert2MethodRef")
public class ListActivity extends BaseActivity<ActivityListBinding> implements View.OnClickListener, ItemContact.LinkClickListener, ItemSimil.SelectSimilClickListener, OnClickListener<IItem>
{
  /**
   * List mode, read from the intent extras in setupViews; nearly every branch in this class
   * switches on it.
   */
  Type type;
  String rawTitle;

  /**
   * Friend id whose similarity candidates are loaded; it is read only in the SimilFriend case.
   */
  long similContactId;

  /**
   * Row position in the list that opened this dialog, sent back in ListItemSelected so the
   * receiver can find that row; it stays -1 unless the extras set it.
   */
  int position = -1;
  /**
   * Echoed back unchanged in every ListItemSelected this dialog sends.
   */
  int dialogRequestId;

  /**
   * The three spinner positions are Icepick state; onSaveInstanceState copies them from the
   * spinners before saving, and setupViews applies any non-zero value to its spinner.
   */
  @State
  int selectedAccountFilterIndex = 0;
  @State
  int selectedImageFilterIndex = 0;
  @State
  int selectedSyncFilterIndex = 0;
  /**
   * Set once a link is written in onListItemLinked; finish then broadcasts UpdateCountsEvents.
   */
  @State
  boolean linksChanged = false;
  /**
   * Identifiers of the selected Simils rows, kept in step by the selection listener, so
   * addSimilItems can select the same rows again after recreation.
   */
  @State
  HashSet<Long> mSelectedItems = new HashSet<>();

  private FastAdapter mFastAdapter;

  private ItemAdapter<IItem> mItemAdapter;
  /**
   * Every row, headers included, before filtering; the adapter holds the filtered rows, so the
   * counts compare the two.
   */
  private final List<IItem> mItems = new ArrayList<>();
  /**
   * Number of header rows in mItems, subtracted from both counts so that only entries are counted;
   * only addSimilItems sets it.
   */
  private int mHeaderCount = 0;

  private Sort mSortOrder = Sort.AlphaAsc;
  /**
   * Read from preferences in setupViews; when true the search text is split into words and every
   * word must occur in the name.
   */
  private boolean filterByParts;
  /**
   * Backing list of the adapter; giving it a comparator sorts the shown rows again.
   */
  private ComparableItemListImpl<IItem> mItemList;
  /**
   * Kept so updateSortMenu can tick the sort entries; it is null until onCreateOptionsMenu runs.
   */
  private Menu mOptionsMenu;
  /**
   * Filter state as "image|account|sync|search", matching the constraint format that isFilteredOut
   * parses. For example, "1|3|0|ann" means image position 1, account position 3, sync position 0
   * and search "ann". The search text is whatever follows the third '|', so it may itself contain
   * '|'.
   */
  private String mFilterState = "0|0|0|";

  @Override
  protected ActivityListBinding createBinding(Bundle savedInstanceState)
  {
    return setupViews(savedInstanceState);
  }

  @Override
  protected Object getTutorialTarget()
  {
    return type;
  }

  protected ActivityListBinding setupViews(Bundle savedInstanceState)
  {
    // Read before any filtering, since isFilteredOut reads this flag.
    filterByParts = MainApp.getPrefs().filterByParts();

    // Hook for subclasses; it runs before the extras are read and the layout is inflated.
    beforeBinding();

    // Copies the intent extras into this activity's fields; type must be set before the switches
    // below run.
    ListActivityBundleBuilder.injectArguments(getIntent().getExtras(), this);

    binding = DataBindingUtil.setContentView(this, R.layout.activity_list);
    setSupportActionBar(binding.toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The dialog variant is a subclass of this activity, so the mode is told apart by class.
    final boolean asDialog = this instanceof ListActivityDialog;

    switch (type)
    {
      case PhoneContacts:
        if(asDialog)
        {
          getSupportActionBar().setTitle(R.string.select_contact);
          getSupportActionBar().setSubtitle(R.string.for_link);
        }
        else
          getSupportActionBar().setSubtitle(R.string.contacts);
        break;
      case Friends:
        if(asDialog)
        {
          getSupportActionBar().setTitle(R.string.select_friend);
          getSupportActionBar().setSubtitle(R.string.for_link);
        }
        else
          getSupportActionBar().setSubtitle(R.string.friends);
        break;
      case SimilFriend:
        getSupportActionBar().setTitle(R.string.select_friend);
        break;
      case Simils:
        getSupportActionBar().setTitle(R.string.setup_auto_sync);
        break;
    }

    // Outside the dialog, only Simils keeps the list button, which saves the selection.
    if (!asDialog)
    {
      if (type != Type.Simils)
        binding.listButton.setVisibility(View.GONE);
    }
    else
    {
      // In the dialog the up arrow becomes a close icon, tinted with the theme's control color.
      getSupportActionBar().setHomeAsUpIndicator(new IconicsDrawable(this)
          .icon(GoogleMaterial.Icon.gmd_close)
          .sizeDp(24)
          .paddingDp(4)
          .color(Tools.getAttrColor(this, R.attr.colorControlNormal))
      );
    }

    registerBusEvents();

    // Blocks until the phone contact data is loaded; it feeds the contact rows and the account
    // spinner.
    final LoadedPhoneContactsData phoneContactData = RxManager.getInstance().getPhoneContacts().blockingGet();

    binding.dataList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    String lastSelectedAccount = null;


    // 1. create ComparableItemListImpl without a comparator
    mItemList = new ComparableItemListImpl<>(null);

    // 2. create the ItemAdapter using the comparable item list
    mItemAdapter = new ItemAdapter<>(mItemList);

    // passesFilter negates isFilteredOut, which returns true for items to hide. The constraint passed
    // here is mFilterState.
    mItemAdapter.getItemFilter().withFilterPredicate((item, constraint) -> passesFilter(item, constraint));


    mFastAdapter = FastAdapter.with(mItemAdapter);
    // Row taps go to onClick(View, IAdapter, IItem, int); in Simils mode the pre-click listener
    // below consumes them first.
    mFastAdapter.withOnClickListener(this);

    binding.dataList.setAdapter(mFastAdapter);

    // Only a fresh start loads the last filter choices from preferences; after recreation the
    // Icepick fields already hold them.
    if (savedInstanceState == null)
    {
      switch (type)
      {
        case PhoneContacts:
          selectedImageFilterIndex = MainApp.getPrefs().lastContactsImageFilterIndex();
          selectedSyncFilterIndex = MainApp.getPrefs().lastContactsAutoSyncFilterIndex();
          // The account is remembered by name and turned back into a position once the account
          // spinner has been filled below.
          lastSelectedAccount = MainApp.getPrefs().lastContactsSourceFilterName();
          break;
        case Friends:
          selectedSyncFilterIndex = MainApp.getPrefs().lastFriendsAutoSyncFilterIndex();
          break;
      }
    }

    switch (type)
    {
      case PhoneContacts:
        binding.emptyText.setText(R.string.no_contacts_found);
        binding.emptyImage.setImageDrawable(new IconicsDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_person)
            .color(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK)
            .sizeDp(36));

        ArrayList<LoadedPhoneContact> phoneContacts = phoneContactData.getVisibleContacts(false);
        mItems.addAll(ListUtils.convert(phoneContacts, o -> createContactItem(asDialog, o)));
        // Sorted before any header goes in. If the placeholder contact comes first, it gets a
        // profile header above it and a contacts header below it: header at 0, placeholder at 1,
        // header at 2.
        Collections.sort(mItems, mSortOrder.getItemComparator());
        if (mItems.size() > 0 && ((ItemContact) mItems.get(0)).getContact().isPlaceholder())
        {
          mItems.add(0, new ItemHeader(R.string.my_profile, true));
          mItems.add(2, new ItemHeader(R.string.contacts, false));
        }
        break;
      case Friends:
        binding.emptyText.setText(R.string.no_friends_found);
        binding.emptyImage.setImageDrawable(new IconicsDrawable(this)
            .icon(AppType.current().getIcon())
            .color(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK)
            .sizeDp(36));
        // Blocks until every friend has been emitted.
        List<LoadedFriend> friends = RxManager.getInstance().getFriends().toList().blockingGet();
        mItems.addAll(ListUtils.convert(friends, o -> createFriendItem(asDialog, o)));
        Collections.sort(mItems, mSortOrder.getItemComparator());

        // Filter anpassen
        binding.filterToolbar.accountFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.accountFilterSpinner.setVisibility(View.GONE);

        binding.filterToolbar.imageFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.imageFilterSpinner.setVisibility(View.GONE);

        break;
      case SimilFriend:
        binding.emptyText.setText(R.string.no_contacts_found);
        binding.emptyImage.setImageDrawable(new IconicsDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_person)
            .color(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK)
            .sizeDp(36));

        // The protocol validator runs only around this blocking call and reports violations
        // through logProtocolError.
        RxJavaProtocolValidator.setOnViolationHandler(ListActivity::logProtocolError);
        RxJavaProtocolValidator.enable();
        // Gathers all simils for similContactId into one list, logging it on the way; each becomes
        // one candidate row.
        final List<Simil> simils = RxManager.getInstance().getSimilsForFriend(similContactId).toList().toObservable().doOnNext(o -> logOnNext(o)).singleOrError().blockingGet();
        RxJavaProtocolValidator.disable();
        for (int i = 0; i < simils.size(); i++)
          mItems.add(new ItemSimilContact(simils.get(i).getSimil(), simils.get(i).getFriend()));

        // Filter anpassen
        binding.filterToolbar.syncFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.syncFilterSpinner.setVisibility(View.GONE);

        binding.filterToolbar.accountFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.accountFilterSpinner.setVisibility(View.GONE);

        binding.filterToolbar.imageFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.imageFilterSpinner.setVisibility(View.GONE);

        break;
      case Simils:
        // The pre-click listener handles every tap in Simils mode and returns true, so the normal
        // click listener never runs in this mode.
        mFastAdapter.withMultiSelect(true).withSelectable(true).withOnPreClickListener(new OnClickListener<IItem>()
        {
          @Override
          public boolean onClick(View v, IAdapter<IItem> adapter, IItem item, int position)
          {
            // Scans from the row after the header up to the next non-ItemSimil row to size the
            // group. Example: header at 4, rows 5 to 7, the next header at 8 and 12 rows in all
            // give start 5 and max 11, and the loop stops at j=8 with length 3. For the last group
            // the loop finds nothing, and the starting value max-start+1 reaches the final row.
            if (item instanceof ItemSimilHeader)
            {
              // get the range we have to update
              int start = position + 1;
              int max = mFastAdapter.getItemCount() - 1;
              int length = max - start + 1;
              for (int j = start; j < max; j++)
              {
                if (!(mFastAdapter.getItem(j) instanceof ItemSimil))
                {
                  length = j - start;
                  break;
                }
              }

              // update all items in this group
              // check if all items are selected
              boolean allSelected = true;
              // A tap on a header toggles its whole group: if every row is already selected, all
              // are deselected; otherwise all are selected.
              for (int j = start; j < start + length; j++)
              {
                allSelected &= mFastAdapter.getItem(j).isSelected();
              }

              // we either select all, or deselect all (depending on the previous test)
              for (int j = start; j < start + length; j++)
              {
                if (allSelected)
                  mFastAdapter.deselect(j);
                else
                  mFastAdapter.select(j);
              }

              // update save button
              updateSaveButton();

              // consume the event
              return true;
            }
            else
            {
              // Any other row only toggles its own selection.
              mFastAdapter.toggleSelection(position);
            }
            return true;
          }
        }).withSelectionListener(new ISelectionListener<IItem>()
        {
          @Override
          public void onSelectionChanged(IItem item, boolean selected)
          {
            // Keeps mSelectedItems in step with the adapter's selection so it survives recreation
            // and can be applied again in addSimilItems.
            if (selected)
              mSelectedItems.add(item.getIdentifier());
            else
              mSelectedItems.remove(item.getIdentifier());
            updateSaveButton();
          }
        });
        binding.emptyText.setText(R.string.no_contacts_found);
        binding.emptyImage.setImageDrawable(new IconicsDrawable(this)
            .icon(GoogleMaterial.Icon.gmd_person)
            .color(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK)
            .sizeDp(36));
        // Filter anpassen
        binding.filterToolbar.syncFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.syncFilterSpinner.setVisibility(View.GONE);
        binding.filterToolbar.imageFilterLabel.setVisibility(View.GONE);
        binding.filterToolbar.imageFilterSpinner.setVisibility(View.GONE);
        binding.filterToolbar.filterDivider.setVisibility(View.GONE);

        break;
    }

    // Simils is still empty at this point; its rows arrive later through addSimilItems.
    if (mItems.size() > 0)
    {
      mItemAdapter.set(mItems);
    }

    // The shown count comes from the adapter, so it is refreshed after each filter run and each
    // reset.
    mItemAdapter.getItemFilter().withItemFilterListener(new ItemFilterListener()
    {
      @Override
      public void itemsFiltered(CharSequence constraint, List list)
      {
        updateCounts();
      }

      @Override
      public void onReset()
      {
        updateCounts();
      }
    });
    // Search edits are debounced by 400 ms, so filtering runs once typing pauses; the subscription
    // is registered with RxDisposableManager under this activity.
    RxDisposableManager.addDisposable(this,
        RxTextView.afterTextChangeEvents(binding.filterToolbar.searchText)
            .debounce(400L, TimeUnit.MILLISECONDS)
            .compose(RxUtil.observableIoMain())
            .subscribe(searchEvent -> onSearchTextChanged(searchEvent))
    );

    updateCounts();


    // init filter panel + listeners
    // image filter
    ShortStringAdapter imageFilterAdapter = new ShortStringAdapter(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<>());
    // Spinner positions 0 (all), 1 (with) and 2 (without) must match the switch on
    // filterImagePosition in isFilteredOut.
    imageFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_all), getString(R.string.filter_all)));
    imageFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.with), getString(R.string.filter_with_image)));
    imageFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.without), getString(R.string.filter_without_image)));
    binding.filterToolbar.imageFilterSpinner.setAdapter(imageFilterAdapter);
    // Position 0 is the spinner's default, so only another remembered position needs setting.
    if (selectedImageFilterIndex != 0)
      binding.filterToolbar.imageFilterSpinner.setSelection(selectedImageFilterIndex);
    binding.filterToolbar.imageFilterSpinner.setOnItemSelectedListener(new SimpleSpinnerListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Passes only the image position; the null arguments keep their current values in
        // mFilterState.
        updateFilter(null, position, null, null);
      }
    });

    // account filter
    List<String> accounts = new ArrayList<>();
    // Positions 0 (all) and 1 (with number) are fixed, and account names start at position 2.
    // isFilteredOut reads the name back from this adapter by position.
    if ((type == Type.PhoneContacts || type == Type.Simils) && phoneContactData != null)
      accounts.addAll(phoneContactData.accountNames);

    //noinspection unchecked
    ArrayAdapter<String> accountFilterAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<>());
    accountFilterAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
    accountFilterAdapter.add(MainApp.getInstance().getString(R.string.filter_all));
    accountFilterAdapter.add(MainApp.getInstance().getString(R.string.filter_contacts_with_number));
    accountFilterAdapter.addAll(accounts);
    binding.filterToolbar.accountFilterSpinner.setAdapter(accountFilterAdapter);
    // Turns the remembered account name back into its current position; if the name is no longer
    // listed, the index stays as it was.
    if (lastSelectedAccount != null && lastSelectedAccount.length() > 0)
    {
      for (int i = 0; i < accountFilterAdapter.getCount(); i++)
      {
        String account = accountFilterAdapter.getItem(i);
        if (lastSelectedAccount.equals(account))
        {
          selectedAccountFilterIndex = i;
          break;
        }
      }
    }
    if (selectedAccountFilterIndex != 0)
      binding.filterToolbar.accountFilterSpinner.setSelection(selectedAccountFilterIndex);
    binding.filterToolbar.accountFilterSpinner.setOnItemSelectedListener(new SimpleSpinnerListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        updateFilter(null, null, position, null);
      }
    });

    // linked filter
    ShortStringAdapter syncFilterAdapter = new ShortStringAdapter(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<>());
    syncFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_all), getString(R.string.filter_all)));
    // SimilFriend and Simils hide this spinner, so for them it holds only the 'all' entry.
    switch (type)
    {
      case PhoneContacts:
        syncFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_linked_short), getString(R.string.filter_linked_long)));
        syncFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_not_linked_short), getString(R.string.filter_not_linked_long)));
        break;
      case Friends:
        syncFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_used_short), getString(R.string.filter_used_long)));
        syncFilterAdapter.add(new ShortStringAdapter.ShortStringItem(getString(R.string.filter_unused_short), getString(R.string.filter_unused_long)));
        break;
    }
    binding.filterToolbar.syncFilterSpinner.setAdapter(syncFilterAdapter);
    if (selectedSyncFilterIndex != 0)
      binding.filterToolbar.syncFilterSpinner.setSelection(selectedSyncFilterIndex);
    binding.filterToolbar.syncFilterSpinner.setOnItemSelectedListener(new SimpleSpinnerListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        updateFilter(null, null, null, position);
      }
    });

    // Simils are computed asynchronously. onSimilProgress updates the progress text, which starts
    // at 0 of 0. Contacts that are already linked are dropped, and the rest become items that are
    // sorted by score and handed to addSimilItems as one list.
    if (type == Type.Simils)
    {
      binding.loadingText.setText(getString(R.string.calc_similarities, 0, 0));
      RxDisposableManager.addDisposable(this,
          RxManager.getInstance().getSimils()
              .filter(o -> hasNoLinkedFriend(o))
              .map(o -> createSimilItem(o))
              .sorted(SimilUtils.itemScoreComparator)
              .compose(RxUtil.observableIoMain())
              .toList()
              .subscribe(o -> addSimilItems(o))
      );
    }
    else
    {
      // The other modes already have their rows, so the loading views are hidden at once;
      // updateEmptyState reads this visibility.
      binding.loadingProgress.setVisibility(View.GONE);
      binding.loadingText.setVisibility(View.GONE);
    }

    updateEmptyState();
    updateSaveButton();

    return binding;
  }

  /**
   * Adapter predicate: true keeps the row.
   */
  final boolean passesFilter(IItem item, CharSequence constraint)
  {
    return !isFilteredOut(item, constraint.toString());
  }

  final ItemContact createContactItem(boolean asDialog, LoadedPhoneContact contact)
  {
    // In the dialog, rows get no link listener, so the link action goes nowhere there.
    return new ItemContact(contact, asDialog ? null : this);
  }

  final ItemContact createFriendItem(boolean asDialog, LoadedFriend friend)
  {
    return new ItemContact(friend, asDialog ? null : this);
  }

  static final void logProtocolError(ProtocolNonConformanceException error)
  {
    L.logException(error);
  }

  static final void logOnNext(List o)
  {
    L.logDebug("OnNext: %s", o);
  }

  final void onSearchTextChanged(TextViewAfterTextChangeEvent searchEvent)
  {
    updateFilter(searchEvent.editable().toString(), null, null, null);
  }

  /**
   * True when the contact has no linked friend yet; only such contacts are offered in Simils.
   */
  static final boolean hasNoLinkedFriend(Simil o)
  {
    return o.getContact().getDbContact().getFkLinkedFacebookContact() == null;
  }

  final ItemSimil createSimilItem(Simil o)
  {
    return new ItemSimil(o, this);
  }

  /**
   * Needs the list sorted by score, so that equal rounded percents are next to each other, and
   * adds a header whenever the rounded percent changes. Example: ranks 91, 91, 80 become header
   * 91, row, row, header 80, row, with mHeaderCount 2. A simil with no database entry counts as
   * score 0.
   */
  final void addSimilItems(List<ItemSimil> list)
  {
    mHeaderCount = 0;
    int lastRank = -1;
    for (int i = 0; i < list.size(); i++)
    {
      final DBSimil simil = list.get(i).getSimil().getSimil();

      double score = 0;
      if (simil != null)
        score = simil.getSimil();
      final int rank = SimilUtils.toRoundedPercent(score);
      if (rank != lastRank)
      {
        mItems.add(new ItemSimilHeader(rank));
        mHeaderCount++;
        lastRank = rank;
      }
      mItems.add(list.get(i));

      // Selects again the rows that were selected before recreation.
      if (mSelectedItems.contains(list.get(i).getIdentifier()))
      {
        list.get(i).withSetSelected(true);
      }
    }
    mItemAdapter.setNewList(mItems);
    updateCounts();
    // Before this point mItems was empty, so any spinner or search changes were ignored and are
    // applied now.
    updateFilter(null, null, null, null); // re-apply the current filter to the new items
    binding.loadingProgress.setVisibility(View.GONE);
    binding.loadingText.setVisibility(View.GONE);

    updateEmptyState();
  }

  @Override
  public boolean onClick(View view, IAdapter<IItem> adapter, IItem item, int position)
  {
    // In the dialog a tap hands the picked item back through the bus, with the caller's row
    // position and request id, and then closes.
    if (this instanceof ListActivityDialog)
    {
      RxBus.get().send(new ListItemSelected(this.dialogRequestId, type, this.position, item));
      finish();
    }
    else
    {
      switch (type)
      {
        case PhoneContacts:
          // Outside the dialog a tap opens the detail screen for the row's identifier; Simils
          // never gets here because its pre-click listener consumes the tap.
          new ContactInfoActivityBundleBuilder().setId(item.getIdentifier()).start(this);
          break;
        case Friends:
          new FriendInfoActivityBundleBuilder().withId(item.getIdentifier()).start(this);
          break;
        case SimilFriend:
          SnackbarUtil.showTodoWarning(binding);
          break;
      }
    }
    return true;
  }

  @Override
  public void onLinkClick(ItemContact item, ItemContact.ViewHolder viewHolder, int position)
  {
    // A link tap inside the dialog is treated like a row pick.
    if (this instanceof ListActivityDialog)
    {
      RxBus.get().send(new ListItemSelected(this.dialogRequestId, this.type, this.position, item));
      finish();
    }
    else
    {
      // In the main lists a link tap opens the dialog of the opposite kind and passes the row
      // position, so the answer can be matched to this row.
      switch (type)
      {
        case PhoneContacts:
          new ListActivityDialogBundleBuilder().withId(R.string.friends).withType(Type.Friends).withSourceIndex(position).withSourceName(item.getContact().getName()).start(this);
          break;
        case Friends:
          new ListActivityDialogBundleBuilder().withId(R.string.contacts).withType(Type.PhoneContacts).withSourceIndex(position).withSourceName(item.getContact().getName()).start(this);
          break;
      }
    }
  }

  @Override
  public void onSimilSelected(ItemSimil simil, ItemSimil.ViewHolder viewHolder, int position)
  {
    L.logDebug("Simil wählen für: %s", simil.getSimil().getContact().getName());
    // Opens a SimilFriend dialog for this contact; its answer comes back to onSimilLinked.
    new ListActivityDialogBundleBuilder()
        .withSourceIndex(position)
        .withId(R.string.calc_similarities)
        .withType(Type.SimilFriend)
        .withSourceId(simil.getSimil().getContact().getId())
        .withSourceName(simil.getSimil().getContact().getName())
        .start(this);
  }

  @Override
  public void onDestroy()
  {
    // Stores the filter choices per mode so the next fresh start restores them; binding is null if
    // setup never created it.
    if (binding != null)
    {
      selectedAccountFilterIndex = binding.filterToolbar.accountFilterSpinner.getSelectedItemPosition();
      selectedImageFilterIndex = binding.filterToolbar.imageFilterSpinner.getSelectedItemPosition();
      selectedSyncFilterIndex = binding.filterToolbar.syncFilterSpinner.getSelectedItemPosition();

      switch (type)
      {
        case PhoneContacts:
          MainApp.getPrefs().lastContactsImageFilterIndex(selectedImageFilterIndex);
          MainApp.getPrefs().lastContactsAutoSyncFilterIndex(selectedSyncFilterIndex);
          // Stored by name; setupViews looks the name up again among the spinner entries.
          String lastSelectedAccount = binding.filterToolbar.accountFilterSpinner.getSelectedItem().toString();
          MainApp.getPrefs().lastContactsSourceFilterName(lastSelectedAccount);
          break;
        case Friends:
          MainApp.getPrefs().lastFriendsAutoSyncFilterIndex(selectedSyncFilterIndex);
          break;
      }
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    IconicsMenuInflaterUtil.inflate(getMenuInflater(), this, R.menu.menu_list, menu);
    // Friends have no date sort, and both similarity modes hide the whole sort menu.
    switch (this.type)
    {
      case Friends:
        menu.findItem(R.id.menu_sort_date_asc).setVisible(false);
        menu.findItem(R.id.menu_sort_date_desc).setVisible(false);
        break;
      case SimilFriend:
        menu.findItem(R.id.menu_sort).setVisible(false);
        break;
      case Simils:
        menu.findItem(R.id.menu_sort).setVisible(false);
        break;
    }
    mOptionsMenu = menu;
    updateSortMenu();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_sort_date_asc:
        mSortOrder = Sort.DateAsc;
        // The comparator sorts the adapter's list again; mItems keeps its original order.
        mItemList.withComparator(mSortOrder.getItemComparator());
        updateSortMenu();
        break;
      case R.id.menu_sort_date_desc:
        mSortOrder = Sort.DateDesc;
        mItemList.withComparator(mSortOrder.getItemComparator());
        updateSortMenu();
        break;
      case R.id.menu_sort_name_asc:
        mSortOrder = Sort.AlphaAsc;
        mItemList.withComparator(mSortOrder.getItemComparator());
        updateSortMenu();
        break;
      case R.id.menu_sort_name_desc:
        mSortOrder = Sort.AlphaDesc;
        mItemList.withComparator(mSortOrder.getItemComparator());
        updateSortMenu();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  private void updateSortMenu()
  {
    mOptionsMenu.findItem(R.id.menu_sort_name_asc).setChecked(mSortOrder == Sort.AlphaAsc);
    mOptionsMenu.findItem(R.id.menu_sort_name_desc).setChecked(mSortOrder == Sort.AlphaDesc);
    mOptionsMenu.findItem(R.id.menu_sort_date_asc).setChecked(mSortOrder == Sort.DateAsc);
    mOptionsMenu.findItem(R.id.menu_sort_date_desc).setChecked(mSortOrder == Sort.DateDesc);
  }

  @Override
  public void onClick(View v)
  {
    // In Simils the save button links every selected contact to its simil friend inside one
    // database transaction; the collected contact operations are applied to the phone after the
    // transaction ends.
    if (type == Type.Simils)
    {
      if (v.getId() == R.id.btList)
      {
        Set<IItem> selected = mFastAdapter.getSelectedItems();
        L.logDebug("Selected items: %d", selected.size());
        List<ContactOperation> operations = new ArrayList<>();
        MainApp.getDatabase().beginTransaction();
        for (IItem item : selected)
        {
          ItemSimil itemSimil = (ItemSimil) item;
          LoadedPhoneContact contact = itemSimil.getSimil().getContact();
          DBFriend friend = itemSimil.getSimil().getFriend();
          // A missing friend is only logged; the contact is still processed with a null friend.
          if (friend == null)
          {
            L.logError("friend == null!");
          }
          // Rows without a contact or without its database record are skipped.
          if (contact == null)
          {
            L.logError("phoneContact == null!");
            continue;
          }
          if (contact.getDbContact() == null)
          {
            L.logError("phoneContact.getDBContact()  == null!");
            continue;
          }
          Long previousLinkedFriendId = contact.getDbContact().getFkLinkedFacebookContact();
          Long newLinkedFriendId = friend != null ? friend.getId() : null;
          ContactOperation operation = DBManager.linkContact(contact, friend);
          operations.add(operation);

          // Keeps the loaded friends' lists of contact ids in step with the database change.
          updateFriendLink(previousLinkedFriendId, newLinkedFriendId, contact);
        }
        MainApp.getDatabase().setTransactionSuccessful();
        MainApp.getDatabase().endTransaction();
        PhoneContactUtil.applyContactOperations(operations);
        // Other screens are told to refresh their counts only when at least one row was selected.
        if (selected.size() > 0)
          RxBus.get().send(new UpdateCountsEvents(true, false));
        finish();
      }
    }
  }

  /**
   * When the linked friend id changes, the new friend gains the contact id and the previous friend
   * loses it; blockingSingle expects exactly one friend with each id.
   */
  private void updateFriendLink(Long previousLinkedFriendId, Long newLinkedFriendId, LoadedPhoneContact contact)
  {
    // check if link changed!
    if (!Objects.equals(previousLinkedFriendId, newLinkedFriendId))
    {
      if (newLinkedFriendId != null)
        RxManager.getInstance().getFriends().filter(o -> matchesFriendId(newLinkedFriendId, o)).blockingSingle().addId(contact.getId());
      if (previousLinkedFriendId != null)
        RxManager.getInstance().getFriends().filter(o -> matchesFriendId(previousLinkedFriendId, o)).blockingSingle().removeId(contact.getId());
    }
  }

  static final boolean matchesFriendId(Long friendId, LoadedFriend o)
  {
    return o.getId() == friendId;
  }

  private void registerBusEvents()
  {
    // The dialog variant only sends results, so it subscribes to nothing.
    if (!(this instanceof ListActivityDialog))
    {
      switch (type)
      {
        case PhoneContacts:
          RxBusBuilder.create(ContactChangedEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onContactChanged(o));
          RxBusBuilder.create(ListItemSelected.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onListItemLinked(o));
          break;
        case Friends:
          RxBusBuilder.create(FriendChangedEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onFriendChanged(o));
          RxBusBuilder.create(ListItemSelected.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onListItemLinked(o));
          break;
        case Simils:
          RxBusBuilder.create(SimilProgressEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onSimilProgress(o));
          RxBusBuilder.create(ListItemSelected.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(o -> onSimilLinked(o));
          break;
      }
    }
  }

  final void onFriendChanged(FriendChangedEvent o)
  {
    // Looks the friend up by identifier among the shown rows; -1 means it is filtered out or
    // absent, and the event is then ignored.
    int index = mFastAdapter.getPosition(o.friend.getId());
    if (index >= 0)
    {
      if (o.deleted)
      {
        // A deletion must leave both lists; mItems is searched separately because its indices
        // differ from the filtered adapter positions.
        final int i = SearchUtil.indexOf(mItems, item -> isSameFriendItem(o, item));
        mItems.remove(i);
        mItemAdapter.remove(index);
        updateCounts();
      }
      else
        mFastAdapter.notifyAdapterItemChanged(index);
    }
  }

  static final boolean isSameFriendItem(FriendChangedEvent o, IItem item)
  {
    return item.getIdentifier() == o.friend.getId();
  }

  final void onContactChanged(ContactChangedEvent o)
  {
    int index = mFastAdapter.getPosition(o.contact.getId());
    if (index >= 0)
    {
      mFastAdapter.notifyAdapterItemChanged(index);
    }
  }

  /**
   * The event's position names the row in this list that asked for a link, and its item is the
   * pick from the dialog.
   */
  final void onListItemLinked(ListItemSelected selectedContact)
  {
    final IItem item = mFastAdapter.getItem(selectedContact.position);

    switch (type)
    {
      // The row's contact is linked to the picked friend, or unlinked when the pick is null.
      case PhoneContacts:
        LoadedPhoneContact ownerContact = (LoadedPhoneContact) ((ItemContact) item).getContact();
        ItemContact selectedLinkedFriend = (ItemContact) selectedContact.getItem();
        Long previousLinkedFriendId = ownerContact.getDbContact().getFkLinkedFacebookContact();

        LoadedFriend linkedFriend = selectedLinkedFriend == null ? null : (LoadedFriend) selectedLinkedFriend.getContact();

        Long newLinkedFriendId = linkedFriend == null ? null : linkedFriend.getId();
        DBManager.linkContact(ownerContact, linkedFriend != null ? linkedFriend.getFriend() : null);


        updateFriendLink(previousLinkedFriendId, newLinkedFriendId, ownerContact);

        mFastAdapter.notifyAdapterItemChanged(selectedContact.position);

        L.logDebug("Kontakt ausgewählt: %s", selectedLinkedFriend == null ? "NULL" : selectedLinkedFriend.getContact().getName());
        linksChanged = true;
        break;
      case Friends:
        // The picked phone contact is linked to this row's friend.
        LoadedFriend ownerFriend = (LoadedFriend) ((ItemContact) item).getContact();
        ItemContact selectedLinkedContact = (ItemContact) selectedContact.getItem();

        LoadedPhoneContact linkedContact = (LoadedPhoneContact) selectedLinkedContact.getContact();
        Long previousLinkedContactId = linkedContact == null ? null : linkedContact.getDbContact().getFkLinkedFacebookContact();
        Long newLinkedContactId = ownerFriend.getId();
        DBManager.linkContact(linkedContact, ownerFriend.getFriend());

        if (linkedContact != null)
        {
          updateFriendLink(previousLinkedContactId, newLinkedContactId, linkedContact);
        }

        mFastAdapter.notifyAdapterItemChanged(selectedContact.position);

        L.logDebug("Freund ausgewählt: %s", selectedLinkedContact == null ? "NULL" : selectedLinkedContact.getContact().getName());
        linksChanged = true;
        break;
    }
  }

  // Simils

  final void onSimilProgress(SimilProgressEvent o)
  {
    binding.loadingText.setText(getString(R.string.calc_similarities, o.current, o.total));
  }

  final void onSimilLinked(ListItemSelected selectedContact)
  {
    // The event's position is the Simils row that opened the SimilFriend dialog.
    final IItem item = mFastAdapter.getItem(selectedContact.position);

    ItemSimil simil = (ItemSimil) item;
    ItemSimilContact selectedFriend = (ItemSimilContact) selectedContact.getItem();

    // The picked friend and its score replace the row's simil, and the row is selected so that
    // saving includes it.
    if (selectedFriend != null)
    {
      simil.getSimil().update(selectedFriend.getFriend(), selectedFriend.getSimil());

      mFastAdapter.select(selectedContact.position);
      mFastAdapter.notifyAdapterItemChanged(selectedContact.position);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Copies the spinners into the Icepick fields before super writes the state.
    selectedAccountFilterIndex = binding.filterToolbar.accountFilterSpinner.getSelectedItemPosition();
    selectedImageFilterIndex = binding.filterToolbar.imageFilterSpinner.getSelectedItemPosition();
    selectedSyncFilterIndex = binding.filterToolbar.syncFilterSpinner.getSelectedItemPosition();

    super.onSaveInstanceState(outState);
  }

  @Override
  public void finish()
  {
    // Tells other screens to refresh their counts if any link changed here.
    if (linksChanged)
      RxBus.get().send(new UpdateCountsEvents(true, false));
    super.finish();
  }

  /**
   * Rebuilds mFilterState, replacing only the values that are not null. Example: "0|2|1|ann" with
   * sync 0 gives "0|2|0|ann". The search is taken as the text after the third '|', because split
   * drops trailing empty strings: "0|0|0|" splits into just three parts. It returns early while
   * mItems is empty, which in Simils lasts until addSimilItems runs.
   */
  private void updateFilter(String search, Integer image, Integer account, Integer sync)
  {
    if (mItems.size() == 0)
      return; // nothing to filter yet

    String[] filters = mFilterState.split("\\|");
    int sep1 = mFilterState.indexOf("|");
    int sep2 = mFilterState.indexOf("|", sep1 + 1);
    int sep3 = mFilterState.indexOf("|", sep2 + 1);

    // replace the value that changed if it was provided - if it was null, replace with the old value
    String newState = "";
    newState += ((image != null) ? image : filters[0]) + "|";
    newState += ((account != null) ? account : filters[1]) + "|";
    newState += ((sync != null) ? sync : filters[2]) + "|";
    newState += (search == null) ? mFilterState.substring(sep3 + 1) : search;

    mFilterState = newState;

    mItemAdapter.filter(mFilterState);
  }

  /**
   * Checks image, account, link state and search in that order and returns true at the first stage
   * that hides the row; a stage that does not apply leaves hideItem false.
   */
  private boolean isFilteredOut(IItem item, String constraint)
  {
    // the constraint holds all filter columns - returns true if the item should be hidden
    IContact contact;

    if (item instanceof ItemContact)
    {
      contact = ((ItemContact) item).getContact();
    }
    else if (item instanceof ItemSimil)
    {
      contact = ((ItemSimil) item).getSimil().getContact();
    }
    else if (item instanceof ItemSimilContact)
    {
      contact = ((ItemSimilContact) item).getFriend();
    }
    else if (item instanceof ItemSimilHeader)
    {
      // headers are never hidden
      return false;
    }
    else if (item instanceof ItemHeader)
    {
      // headers are never hidden
      return false;
    }
    else
    {
      // Every row type used in these lists must be handled above, or filtering throws.
      throw new RuntimeException(String.format("Class %s not handled!", item.getClass().getSimpleName()));
    }

    String[] filters = constraint.split("\\|");
    int sep1 = constraint.indexOf("|");
    int sep2 = constraint.indexOf("|", sep1 + 1);
    int sep3 = constraint.indexOf("|", sep2 + 1);

    int filterImagePosition = Integer.parseInt(filters[0]);
    int filterAccountPosition = Integer.parseInt(filters[1]);
    int filterSyncPosition = Integer.parseInt(filters[2]);
    String search = constraint.substring(sep3 + 1);

    boolean hideItem = false;

    // 1. text search
    // done at the end

    // 2. image filter
    switch (filterImagePosition)
    {
      case 1: // with
        hideItem = !contact.hasImage();
        break;
      case 2: // without
        hideItem = contact.hasImage();
        break;
    }
    if (filterItem(hideItem, item)) return true;

    // 3. account filter
    if (contact instanceof LoadedPhoneContact)
    {
      final LoadedPhoneContact phoneContact = (LoadedPhoneContact) contact;
      // The placeholder profile contact ignores the account filter.
      if (!phoneContact.isPlaceholder()) // we always want to show our profile contact
      {
        switch (filterAccountPosition)
        {
          case 0: // All
            // nothing to do
            break;
          case 1: // Filter contacts with phone number
            hideItem = phoneContact.getPhoneNumbers().size() == 0;
            break;
          default: // Filter for a specific account name
            // Positions from 2 on hold account names, so the name is read back from the spinner's
            // adapter by position.
            String globalAccountName = (String) binding.filterToolbar.accountFilterSpinner.getAdapter().getItem(filterAccountPosition);
            List<String> localAccountNames = ListUtils.convert(phoneContact.getAccountTypes(), o -> getAccountName(o));
            hideItem = !localAccountNames.contains(globalAccountName);
            break;
        }
      }
    }
    if (filterItem(hideItem, item)) return true;

    // 4. LinkedFilter
    if (contact instanceof LoadedPhoneContact)
    {
      LoadedPhoneContact phoneContact = (LoadedPhoneContact) contact;
      switch (filterSyncPosition)
      {
        case 0: // All
          // nothing to do
          break;
        case 1: // Only sync contacts
          // A phone contact counts as linked when it stores a linked friend id.
          hideItem = phoneContact.getDbContact().getFkLinkedFacebookContact() == null;
          break;
        case 2: // Only not sync contacts
          hideItem = phoneContact.getDbContact().getFkLinkedFacebookContact() != null;
          break;
      }
    }
    else if (contact instanceof LoadedFriend)
    {
      LoadedFriend friend = (LoadedFriend) contact;
      switch (filterSyncPosition)
      {
        case 0: // All
          // nothing to do
          break;
        case 1: // Only sync contacts
          // A friend counts as used when it holds at least one contact id.
          hideItem = friend.getIdCount() == 0;
          break;
        case 2: // Only not sync contacts
          hideItem = friend.getIdCount() > 0;
          break;
      }
    }
    if (filterItem(hideItem, item)) return true;

    // 5. TextSearch

    if (search == null || search.length() == 0)
      return false;

    // Each word of the search, after runs of spaces are collapsed and the text is lowercased, must
    // occur in the name. Example: "ann  sm" gives "ann" and "sm", so "Anna Smith" stays visible.
    if (filterByParts)
    {
      String[] parts = search.trim().replaceAll(" +", " ").toLowerCase().split(" ");
      hideItem = true;
      for (String part : parts)
      {
        hideItem &= contact.getName().toLowerCase().contains(part);
      }
      hideItem = !hideItem;
    }
    else
    {
      // Otherwise the whole search text must occur in the name, ignoring case.
      hideItem = !contact.getName().toLowerCase().contains(search.toLowerCase());
      markItemFiltered(hideItem, item);
    }

    return filterItem(hideItem, item);
  }

  static final String getAccountName(PhoneAccountType o)
  {
    return o.getName();
  }

  /**
   * Returns hide and, when it is true, marks the row through markItemFiltered first.
   */
  private boolean filterItem(boolean hide, IItem item)
  {
    if (hide)
    {
      markItemFiltered(hide, item);
      return true;
    }
    return false;
  }

  private void markItemFiltered(boolean hide, IItem item)
  {
    // In Simils a hidden row is made unselectable.
    if (type == Type.Simils)
    {
      if (hide)
      {
        item.withSelectable(false); // this item is now filtered manually
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void updateCounts()
  {
    // Shows entries shown against entries in total, without headers. Example: 12 rows with 2
    // headers and 7 rows shown, the 2 headers among them, give "5" of "10".
    binding.filterText.setText(getString(R.string.filter_text, String.valueOf(mFastAdapter.getItemCount() - mHeaderCount), String.valueOf(mItems.size() - mHeaderCount)));
    updateSaveButton();
  }

  private void updateEmptyState()
  {
    // The empty views appear only once loading is over and there are no rows at all; filtering
    // that hides every row does not count.
    binding.emptyImage.setVisibility(binding.loadingProgress.getVisibility() == View.GONE && mItems.size() == 0 ? View.VISIBLE : View.GONE);
    binding.emptyText.setVisibility(binding.loadingProgress.getVisibility() == View.GONE && mItems.size() == 0 ? View.VISIBLE : View.GONE);
  }

  @SuppressWarnings("unchecked")
  private void updateSaveButton()
  {
    if (type == Type.Simils)
    {
      Set<IItem> selected = mFastAdapter.getSelectedItems();
      // Shows the selected count against the rows currently shown, headers excluded.
      binding.listButton.setText(getString(R.string.save_auto_sync, selected.size(), mFastAdapter.getItemCount() - mHeaderCount));
    }
  }


  /**
   * List modes; a dialog opened from a row is started with the opposite or candidate mode.
   */
  public static enum Type
  {
    PhoneContacts,
    Friends,
    SimilFriend,
    Simils
  }

  protected void beforeBinding()
  {

  }

  /**
   * The list is laid out by a LinearLayoutManager, which shows one column, so a count of 1 (the
   * only one a subclass asks for) leaves the layout as it is.
   */
  protected void setColumnCount(int columnCount)
  {
  }
}
