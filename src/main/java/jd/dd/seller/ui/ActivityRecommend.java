/*
 * Lets a seller see the products already marked as recommended and search the shop's products to
 * recommend more. Setup copies the account's aid and pin into three request objects and loads the
 * recommended list once, keeping it in mSavedRecommendProducts. Searches and pull-to-refresh
 * paging reuse one TSearchProducts request. The mIsSearch and mIsRefresh flags tell onFinished
 * whether a reply is the recommended list or a search page, and whether to replace or append it.
 * Adding a recommendation goes through a separate request whose own listener updates the saved
 * list and the product's flag.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner.IEventListener;
import jd.dd.seller.http.entities.IepSearchProduct.SearchProduct;
import jd.dd.seller.http.entities.Product;
import jd.dd.seller.http.protocol.TAddRecommendProduct;
import jd.dd.seller.http.protocol.TRecommendProducts;
import jd.dd.seller.http.protocol.TSearchProducts;
import jd.dd.seller.ui.adapter.RecommendListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.widget.PullToRefreshView;
import jd.dd.seller.ui.widget.PullToRefreshView.OnFooterRefreshListener;
import jd.dd.seller.ui.widget.PullToRefreshView.OnHeaderRefreshListener;

public class ActivityRecommend extends BaseActivity implements OnClickListener,
        OnEditorActionListener, IEventListener, OnHeaderRefreshListener,
        OnFooterRefreshListener, TextWatcher {
    public static final String EXTRA_PRODUCT_ID = "ProductId";

    private ListView mList;
    private RecommendListAdapter mAdapter;
    private PullToRefreshView mPullToRefreshView;
    private EditText mKeywords;
    private View mClear;
    private View mEmpty;
    private TRecommendProducts mRecommendProducts = new TRecommendProducts();
    private TSearchProducts mSearchProducts = new TSearchProducts();
    private TAddRecommendProduct mAddRecommendProduct = new TAddRecommendProduct();
    /**
     * Products known to be recommended, filled by the initial load and by each successful add;
     * search results are checked against it to flag their rows.
     */
    private ArrayList<Product> mSavedRecommendProducts = new ArrayList<Product>();
    /**
     * True means the next search reply replaces the list as page 1; false means it is appended as
     * a later page, and a failure then rolls the page number back.
     */
    private boolean mIsRefresh = true;
    /**
     * Stays false until the first valid search; until then onFinished treats replies as the
     * recommended list and pulling does nothing.
     */
    private boolean mIsSearch = false;
    /**
     * Product of the latest add request; it is marked recommended only when the server answers
     * with code 1.
     */
    private Product mPendingRecommendProduct;

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ActivityRecommend.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
    }

    @Override
    public void onContentChanged() {
        // All three requests carry the same account fields, so this has to run before any of them
        // executes below.
        mRecommendProducts.aid = mSearchProducts.aid = mAddRecommendProduct.aid = AppConfig
                .getInst().mMy.aid;
        mRecommendProducts.uid = mSearchProducts.uid = mAddRecommendProduct.uid = AppConfig
                .getInst().mMy.pin;
        // The add request has its own listener because this class's onFinished handles only list
        // and search replies.
        mAddRecommendProduct.setOnEventListener(mAddRecommnedProductListener);
        mRecommendProducts.setOnEventListener(this);
        mSearchProducts.setOnEventListener(this);

        mKeywords = (EditText) findViewById(R.id.search);
        mKeywords.setHint(R.string.hint_recommend_search);
        mKeywords.setOnEditorActionListener(this);
        mKeywords.addTextChangedListener(this);
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mEmpty = findViewById(R.id.empty);
        View searchButton = findViewById(R.id.searchButton);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        mAdapter = new RecommendListAdapter(this);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull);
        // Pulling stays off until a search starts, since the recommended list is loaded once and
        // not paged.
        mPullToRefreshView.setHeaderRefresh(false);
        mPullToRefreshView.setFooterRefresh(false);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);

        showRequestDialog();
        mRecommendProducts.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            mKeywords.setText("");
            break;
        case R.id.searchButton:
            // Dropping the old result means a reply with no body cannot be mistaken for the
            // previous search's data in onFinished.
            mSearchProducts.mSearchProduct = null;
            mSearchProducts.keyword = mKeywords.getText().toString();
            performSearch();
            break;
        }
    }

    /**
     * Runs only for a non-empty keyword; it restarts at page 1 in replace mode, hides the banner,
     * enables both pulls and ends any running refresh animation before the new request.
     */
    private void performSearch() {
        if (validateInput()) {
            mIsSearch = true;
            mIsRefresh = true;
            mSearchProducts.page = 1;
            findViewById(R.id.banner).setVisibility(View.GONE);
            mPullToRefreshView.setHeaderRefresh(true);
            mPullToRefreshView.setFooterRefresh(true);
            mSearchProducts.cancel();
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            showRequestDialog();
            mSearchProducts.execute();
        }
    }

    private boolean validateInput() {
        boolean result = true;
        // TextUtils.isEmpty rejects both null and "", but a keyword of only spaces passes.
        if (TextUtils.isEmpty(mSearchProducts.keyword)) {
            showMsg(getString(R.string.notification_invalid_keyword));
            result = false;
        }
        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            mSearchProducts.keyword = v.getText().toString();
            performSearch();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onFinished(Message msg) {
        dismissRequestDialog();
        // Both animations are ended whatever kind of pull started the request.
        mPullToRefreshView.onHeaderRefreshComplete();
        mPullToRefreshView.onFooterRefreshComplete();
        if (mIsSearch) {
            if (mSearchProducts.responseSuccess()) {
                if (mSearchProducts.mSearchProduct != null
                        && mSearchProducts.mSearchProduct.products != null) {
                    // For each saved product, the first search hit with the same id is flagged;
                    // e.g. saved ids {5, 9} against results {3, 5, 7} flag only product 5.
                    for (Product product1 : mSavedRecommendProducts) {
                        for (SearchProduct product2 : mSearchProducts.mSearchProduct.products) {
                            if (product2.getId() == product1.getId()) {
                                product2.setRecommend(true);
                                break;
                            }
                        }
                    }
                    // Page 1 replaces the rows and later pages are appended after them.
                    if (mIsRefresh) {
                        mAdapter.setProducts(mSearchProducts.mSearchProduct.products);
                    } else {
                        mAdapter.addProducts(mSearchProducts.mSearchProduct.products);
                    }
                } else {
                    // A successful reply without product data empties the list and shows the empty
                    // view.
                    mAdapter.setProducts(null);
                }
                mEmpty.setVisibility(0 == mAdapter.getCount() ? View.VISIBLE : View.INVISIBLE);
            } else {
                // A failed later page undoes the increment from onFooterRefresh; e.g. page 3
                // fails, page returns to 2, and the next pull asks for 3 again.
                if (!mIsRefresh) {
                    mSearchProducts.page--;
                }
                showMyMsg(false, getString(R.string.notification_search_product_failed));
            }
        } else {
            if (mRecommendProducts.responseSuccess()) {
                if (mRecommendProducts.mProducts != null
                        && mRecommendProducts.mProducts.products != null) {
                    // addAll appends, so the saved list grows with each recommended-list reply.
                    mSavedRecommendProducts.addAll(mRecommendProducts.mProducts.products);
                }
                // The saved list is what the adapter shows until the first search.
                mAdapter.setProducts(mSavedRecommendProducts);
                mEmpty.setVisibility(0 == mAdapter.getCount() ? View.VISIBLE : View.INVISIBLE);
            } else {
                showMyMsg(false, getString(R.string.notification_load_recommend_product_failed));
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Before any search the footer pull is disabled and this guard also ignores it.
        if (mIsSearch) {
            mIsRefresh = false;
            mSearchProducts.page++;
            // Cleared for the same reason as before a new search: an empty reply must not reuse
            // the previous page's body.
            mSearchProducts.mSearchProduct = null;
            mSearchProducts.cancel();
            mSearchProducts.execute();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (mIsSearch) {
            mIsRefresh = true;
            mSearchProducts.page = 1;
            mSearchProducts.mSearchProduct = null;
            mSearchProducts.cancel();
            mSearchProducts.execute();
        }
    }

    private IEventListener mAddRecommnedProductListener = new IEventListener() {

        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            if (mAddRecommendProduct.responseSuccess()) {
                // Only code 1 changes state; every other code just shows the matching message.
                switch (mAddRecommendProduct.mSetRecommendProduct.resultCode) {
                // 限制
                case -1:
                    showMsg(getString(R.string.notification_add_recommend_failed_limit));
                    break;
                case 0:
                    showMsg(getString(R.string.notification_add_recommend_failed_not_product_owner));
                    break;
                case 1:
                    showMsg(getString(R.string.notification_set_recommend_success));
                    // The product joins the saved list, so later searches flag it as well.
                    if (mPendingRecommendProduct != null) {
                        mSavedRecommendProducts.add(mPendingRecommendProduct);
                        mPendingRecommendProduct.setRecommend(true);
                    }
                    break;
                case -3:
                    showMsg(getString(R.string.notification_add_recommend_failed_no_permission));
                    break;
                default:
                    showMsg(getString(R.string.notification_set_recommend_failed));
                    break;
                }
                // Rows are redrawn after any successful reply, so a changed flag shows at once.
                mAdapter.notifyDataSetChanged();
            } else {
                showMyMsg(false, getString(R.string.notification_set_recommend_failed));
            }
        }
    };

    /**
     * A second call before the first reply replaces the pending product, and the listener then
     * marks the later one.
     */
    public void addRecommendProduct(Product product) {
        mPendingRecommendProduct = product;
        mAddRecommendProduct.id = product.getId();
        showRequestDialog();
        mAddRecommendProduct.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while the field has text.
        mClear.setVisibility(0 == s.length() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
