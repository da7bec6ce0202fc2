/*
 * Runs in-app billing for the game. It keeps a fixed table of eight products keyed by SKU, drives
 * an IIABService through setup, product query and purchase, and gets the results back as that
 * service's listener. The constructor starts setup, and onSetupFinished calls fetchProductInfo.
 * Its result lands in onQueryInventoryFinished, which caches the inventory and copies store
 * details into the ProductInfo entries once. Purchases run one at a time: purchaseProductAsync
 * raises mPurchaseInProgress, and onPurchaseCompleted reports the outcome to the game and lowers
 * it. The class also holds per-level counts of combo and super powerups.
 */
package com.velmetor.donutparty.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IABMgr implements IIABServiceListener {
    private DonutParty mGame; 
    
    /**
     * True from the moment purchaseProductAsync launches a purchase or consume until
     * onPurchaseCompleted runs; while it is set, further purchase requests are ignored.
     */
    private boolean mPurchaseInProgress; 
    /**
     * Set only by a successful inventory query and never reset, so after that fetchProductInfo
     * does nothing and the inventory and store details are not refreshed.
     */
    private boolean mFetchedProductInfo; 
    /**
     * True while a product query is outstanding, so repeated fetchProductInfo calls don't start a
     * second one.
     */
    private boolean mFetchingProductInfo; 
    
    private IIABService mIabService; 
    /**
     * Inventory from the first successful query; while it is null, purchaseProductAsync always
     * launches a purchase rather than consuming one.
     */
    private Inventory mInventory; 
    /**
     * Outcome of the service setup; product queries and purchases are refused while it is false.
     */
    private boolean mSetupSuccessful; 
    
    /**
     * Powerup counts per level, keyed by level name; a missing or null entry reads as zero.
     */
    private HashMap<String, GamePlayStateInfo.LevelPreamblePowerupState> mPreambleStates; 
    
    public static final String sRefillLivesProductId = "donutpartyliferefill"; 
    public static final String sSuperPackProductId = "donutpartysuperpack"; 
    public static final String sComboPackProductId = "donutpartystripecombopack"; 
    public static final String sSkipCityProductId = "donutpartyskipcity"; 
    public static final String sSkipLevelProductId = "donutpartyskiplevel"; 
    public static final String sForksPackProductId = "donutpartyforks"; 
    public static final String sExtraMovesProductId = "donutpartyextramoves"; 
    public static final String sMovesAndForksProductId = "donutpartymovesandforkspack"; 

    
    /**
     * Cut from the end of store titles, so getName returns the title without it.
     */
    private static final String sTitleSuffix = " (Donut Party)"; 
    
    
    /**
     * Keyed by the SKU constants above; the key set is also the SKU list sent with each product
     * query.
     */
    private HashMap<String, ProductInfo> mProductInfoMap; 
    
    /**
     * Pairs a product's resource keys, tag and texture path with its store details; the name and
     * description come from the store once details are set, otherwise from LanguagesManager.
     */
    public static class ProductInfo {
        private String mNameResource; 
        private String mDescResource; 
        private String mTextureKey; 
        private SkuDetails mSkuDetails; 
        private Purchase mPendingPurchase; 
        
        private String mNameFromSkuDetails; 
        
        private String mTag; 
        
        public Purchase getPendingPurchase() {
            return mPendingPurchase; 
        }
        
        public void setPendingPurchase(Purchase p) {
            mPendingPurchase = p; 
        }
        
        public SkuDetails getSkuDetails() {
            return mSkuDetails; 
        }
        
        /**
         * Caches a trimmed title: a store title of "Extra Moves" followed by sTitleSuffix is
         * stored as "Extra Moves"; passing null clears it, so getName falls back to the resource
         * string.
         */
        public void setSkuDetails(SkuDetails sd) {
            mSkuDetails = sd; 
            
            if (mSkuDetails != null) {
                mNameFromSkuDetails = mSkuDetails.getTitle();
                if (mNameFromSkuDetails.endsWith(sTitleSuffix)) {
                    mNameFromSkuDetails = mNameFromSkuDetails.substring(0, mNameFromSkuDetails.length() - sTitleSuffix.length()); 
                }
            } else {
                mNameFromSkuDetails = null; 
            }
        }
        
        public ProductInfo(String nameResource, String descResource, String tag, 
                String textureKey) {
            mNameResource = nameResource; 
            mDescResource = descResource; 
            mTag = tag; 
            mTextureKey = textureKey; 
        }
        
        public String getNameResource() {
            return mNameResource; 
        }
        
        public String getDescResource() {
            return mDescResource; 
        }
        
        public String getName() {
            return mNameFromSkuDetails == null ? LanguagesManager.getInstance().getString(mNameResource) : mNameFromSkuDetails; 
        }
        
        public String getDescription() {
            
            return mSkuDetails == null ? LanguagesManager.getInstance().getString(mDescResource) : mSkuDetails.getDescription(); 
        }
        
        public String getTag() {
            return mTag; 
        }
        
        public String getTextureKey() {
            return mTextureKey; 
        }
    }
    
    public ProductInfo getProductMetadata(String sku) {
        return mProductInfoMap.get(sku); 
    }
        
    public IABMgr(DonutParty game, IIABService service) {
        mGame = game; 
        
        mIabService = service; 
        
        mFetchedProductInfo = false; 
        mFetchingProductInfo = false; 
        mPurchaseInProgress = false; 
        mSetupSuccessful = false; 
        
        mPreambleStates = new HashMap<String, GamePlayStateInfo.LevelPreamblePowerupState>(); 
        
        mProductInfoMap = new HashMap<String, ProductInfo>(8); 
        // The name and description resource keys here are the text shown until store details
        // arrive for that SKU.
        mProductInfoMap.put(sRefillLivesProductId, new ProductInfo("RefillLivesProductName", "IAB_RefillLivesProductDesc", "", "products/refill_lives.png")); 
        mProductInfoMap.put(sSuperPackProductId, new ProductInfo("SuperPackProductName", "IAB_SuperPackProductDesc", "3", "products/button_purchase_super_server.png")); 
        mProductInfoMap.put(sComboPackProductId, new ProductInfo("ComboPackProductName", "IAB_ComboPackProductDesc", "3", "products/button_purchase_combos_server.png")); 
        mProductInfoMap.put(sSkipCityProductId, new ProductInfo("SkipCityProductName", "IAB_SkipCityProductDesc", "", "products/button_purchase_skip_city.png")); 
        mProductInfoMap.put(sSkipLevelProductId, new ProductInfo("SkipLevelProductName", "IAB_SkipLevelProductDesc", "", "products/button_purchase_skip.png")); 
        mProductInfoMap.put(sForksPackProductId, new ProductInfo("ForksPackProductName", "IAB_ForksPackProductDesc", "3", "products/button_purchase_forks_server.png")); 
        mProductInfoMap.put(sExtraMovesProductId, new ProductInfo("ExtraMovesProductName", "IAB_ExtraMovesProductDesc", "6", "products/button_purchase_moves_server.png")); 
        mProductInfoMap.put(sMovesAndForksProductId, new ProductInfo("MovesAndForksProductName", "IAB_MovesAndForksProductDesc", "6,3", "products/button_purchase_moves_and_forks_server.png")); 
        
        
        
        
        // The listener is set before setup starts so that onSetupFinished reaches this object.
        mIabService.setServiceListener(this); 
        
        mIabService.startSetupAsync(); 
    }
    
    public final boolean getFetchedProductInfo() {
        return mFetchedProductInfo; 
    }
    
    public final boolean getSetupSuccessful() {
        return mSetupSuccessful; 
    }
    
    public HashMap<String, GamePlayStateInfo.LevelPreamblePowerupState> getPreambleState() {
        return mPreambleStates; 
    }
    
    public void setPreambleState(HashMap<String, GamePlayStateInfo.LevelPreamblePowerupState> states) {
        mPreambleStates = states; 
    }
    
    /**
     * Returns 0 for a level with no entry or a null entry, so callers need not check the map
     * first.
     */
    public int getNumComboPowerups(String levelName) {
        return mPreambleStates.containsKey(levelName) && mPreambleStates.get(levelName) != null ? mPreambleStates.get(levelName).getNumCombos() : 0; 
    }
    
    public int getNumSuperPowerups(String levelName) {
        return mPreambleStates.containsKey(levelName) && mPreambleStates.get(levelName) != null ? mPreambleStates.get(levelName).getNumSupers() : 0; 
    }
    
    /**
     * Creates a default state the first time a level without an entry is written, then sets only
     * the combo count, leaving the super count as it was.
     */
    public void setNumComboPowerups(String levelName, int numCombos) {
        if (!mPreambleStates.containsKey(levelName)) {
            mPreambleStates.put(levelName, new GamePlayStateInfo.LevelPreamblePowerupState()); 
        }
        mPreambleStates.get(levelName).setNumCombos(numCombos);
    }
    
    public void setNumSuperPowerups(String levelName, int numSupers) {
        if (!mPreambleStates.containsKey(levelName)) {
            mPreambleStates.put(levelName, new GamePlayStateInfo.LevelPreamblePowerupState()); 
        }
        mPreambleStates.get(levelName).setNumSupers(numSupers);
    }
    
    public void fetchProductInfo() {
        // A query starts only after successful setup, with a connection, and when no query has
        // succeeded yet or is running.
        if (mSetupSuccessful && !mFetchedProductInfo && mGame.getHttpClientFactory().hasConnection() && !mFetchingProductInfo) {
            mFetchingProductInfo = true; 
            
            // Every known SKU is queried with details requested, so each ProductInfo can pick up
            // its store title and description.
            List<String> additionalSkus = new ArrayList<String>(mProductInfoMap.keySet());
            mIabService.fetchProductInfoAsync(true, additionalSkus); 
        }
    }
    
    public boolean getIsPurchaseInProgress() {
        return mPurchaseInProgress;
    }
    
    /**
     * Folds the SKU's chars into a long, starting at 17 and multiplying by 31 at each step, and
     * returns the decimal string. For "ab" it computes 17*31+97 = 624, then 624*31+98 = 19442,
     * giving "19442". Long SKUs wrap around on overflow, and a null or empty SKU gives "".
     */
    private static String generateDpl(String sku) {
        String ret = ""; 
        
        if (!Utilities.isNullOrEmpty(sku)) {
            long dpl = 17; 
                
            for (int i = 0; i < sku.length(); ++i) {
                dpl = dpl * 31 + sku.charAt(i); 
            }
            
            ret = String.valueOf(dpl); 
        }
        
        return ret; 
    }
    
    @Override
    public boolean verifyDeveloperPayload(Purchase p) {
        boolean verified = false; 
        
        // Passes only when the purchase exists, its payload is non-empty and equals the value
        // generateDpl recomputes from the purchase's own SKU.
        if (p != null) {
            String payload = p.getDeveloperPayload(); 
            String dpl = generateDpl(p.getSku()); 
            
            verified = !Utilities.isNullOrEmpty(payload) && !Utilities.isNullOrEmpty(dpl) && payload.equals(dpl); 
        }
        
        return verified; 
    }
    
    public void purchaseProductAsync(String sku) {
        ProductInfo pi = mProductInfoMap.containsKey(sku) ? mProductInfoMap.get(sku) : null; 
        
        // The request is dropped without notice when setup failed, the SKU is unknown or another
        // purchase is still running.
        if (mSetupSuccessful && pi != null && !mPurchaseInProgress) {
            // This is the same value verifyDeveloperPayload later recomputes from the purchase's
            // SKU.
            String dpl = generateDpl(sku); 
            
            // Raised before either service call; only onPurchaseCompleted lowers it again.
            mPurchaseInProgress = true; 
            
            // an already owned purchase is consumed instead of bought again
            if (mInventory != null && mInventory.hasPurchase(sku)) {
                mIabService.consumePurchase(mInventory.getPurchase(sku)); 
            }
            else {
                mIabService.launchPurchase(sku, dpl); 
            }
            
        }
    }
    
    public void launchReviewUI() {
        mIabService.launchReviewUI();
    }
    
    /**
     * Only caches the inventory, and only until a query has succeeded; inventories that arrive
     * later are ignored.
     */
    private void checkAndMarkUnfulfilledPurchases(Inventory inventory) {
        if (!mFetchedProductInfo && inventory != null) {
            mInventory = inventory; 
        }
    }
    
    /**
     * SKUs the inventory has no details for keep none, so their text stays on the resource
     * fallback.
     */
    private void fillProductInfos(Inventory inventory) {
        if (!mFetchedProductInfo && inventory != null) {
            for (String sku : mProductInfoMap.keySet()) {
                
                SkuDetails details = inventory.getSkuDetails(sku); 
                if (details != null) {
                    mProductInfoMap.get(sku).setSkuDetails(details); 
                }
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(boolean success, Inventory inv) {
        // Both helpers check mFetchedProductInfo, so the flag must be set after them or they would
        // skip their work.
        if (success) {
            checkAndMarkUnfulfilledPurchases(inv);
            
            fillProductInfos(inv); 
            
            mFetchedProductInfo = true; 
        }
        
        // Cleared even on failure so a later fetchProductInfo call can try again.
        mFetchingProductInfo = false; 
    }

    @Override
    public void onPurchaseCompleted(boolean success, Purchase purchase) {
        // The game is told first, and gets a null SKU when no purchase object came back.
        mGame.purchaseComplete(success, purchase != null ? purchase.getSku() : null);
        
        // Dropping the purchase from the cached inventory makes the next request for this SKU
        // launch a new purchase instead of consuming again.
        if (success && mInventory != null && mInventory.hasPurchase(purchase.getSku())) {
            mInventory.erasePurchase(purchase.getSku()); 
        }
        
        // Cleared on failure too, so a failed purchase doesn't block later ones.
        mPurchaseInProgress = false; 
    }

    @Override
    public void onSetupFinished(boolean success) {
        mSetupSuccessful = success; 
        
        // After a failed setup this call still runs, but its guard then does nothing.
        fetchProductInfo(); 
    }
}
