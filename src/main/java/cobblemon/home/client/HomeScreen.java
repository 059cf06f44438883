/*
 * Draws and drives a client screen that browses stored Pokémon snapshots in a paged 6×5 grid,
 * shows the player's six party slots beside it, and turns clicks into withdraw, deposit, transfer
 * and favorite requests. Data flows from ClientPacketHandler's cached snapshots through
 * applyFilters, which builds either filteredSnapshots or, in missing mode, a list of uncaught
 * species names; renderSlots then draws the current page of whichever list is active. Each render
 * pass recomputes every button's hover flag and the hovered snapshot, party member or missing
 * species, and mouseClicked acts only on those flags, so a click is judged against the layout of
 * the last frame drawn. Pokémon appear either as sprites found through a chain of resource paths
 * or as 3D models drawn through a method found by reflection in the constructor, with per-key
 * FloatingState objects kept across frames. Display options live in ModConfig and are saved
 * whenever a toggle changes them.
 */
package cobblemon.home.client;

import cobblemon.home.config.ModConfig;
import cobblemon.home.network.ClientPacketHandler;
import cobblemon.home.network.HomeSnapshotData;
import cobblemon.home.network.PartyPokemonData;
import cobblemon.home.network.RequestDepositAllPCPacket;
import cobblemon.home.network.RequestManualDepositPacket;
import cobblemon.home.network.client.RequestDepositPacket;
import cobblemon.home.network.client.RequestTransferToLocalPacket;
import cobblemon.home.network.client.RequestWithdrawPacket;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;

/**
 * Filters, sort modes, page, selection and hover flags are all instance fields; only the reflected
 * model method and its failure flag are static, and so shared by every instance of this screen.
 */
public class HomeScreen extends Screen {
    
    /**
     * The grid shows COLS × ROWS = 30 entries per page; this product is the page size used by
     * renderSlots, nextPage and the page counter in render.
     */
    private static final int COLS = 6;
    private static final int ROWS = 5;
    /**
     * Each slot is a 32-pixel square followed by a 4-pixel gap, so slot n in a row starts n × 36
     * pixels from the grid origin; the party grid reuses the same step.
     */
    private static final int SLOT_SIZE = 32;
    private static final int SLOT_PADDING = 4;
    
    private static final int BOX_WIDTH = 240;
    /**
     * Derived sizes: BOX_HEIGHT = 5 × (32 + 4) + 4 = 184, so the panel is GUI_HEIGHT = 264 tall
     * and GUI_WIDTH = 340 wide, leaving room right of the box for the party column.
     */
    private static final int BOX_HEIGHT = ROWS * (SLOT_SIZE + SLOT_PADDING) + SLOT_PADDING;
    private static final int GUI_WIDTH = BOX_WIDTH + 100;
    private static final int GUI_HEIGHT = BOX_HEIGHT + 80;
    
    /**
     * Colors are packed ARGB ints built by color(); the alpha of 255 in each makes them fully
     * opaque.
     */
    private static final int PANEL_BG = color(24, 32, 52, 255);
    private static final int HEADER_BG = color(30, 42, 68, 255);
    private static final int SECTION_BG = color(28, 38, 60, 255);
    private static final int BORDER_COLOR = color(50, 70, 110, 255);
    private static final int BORDER_HIGHLIGHT = color(70, 100, 150, 255);
    private static final int ACCENT_COLOR = color(80, 140, 220, 255);
    private static final int ACCENT_SECONDARY = color(100, 200, 150, 255);
    private static final int TEXT_PRIMARY = color(220, 230, 250, 255);
    private static final int TEXT_SECONDARY = color(150, 170, 200, 255);
    private static final int TEXT_DIM = color(100, 120, 150, 255);
    
    /**
     * Base slot fills; drawSlotBackground lightens the fill it is given by 25 when hovered and
     * replaces it with COLOR_SLOT_SELECTED when selected.
     */
    private static final int COLOR_SLOT_EMPTY = color(35, 45, 70, 255);
    private static final int COLOR_SLOT_AVAILABLE = color(40, 70, 55, 255);
    private static final int COLOR_SLOT_IN_WORLD = color(50, 55, 75, 255);
    private static final int COLOR_SLOT_UNAVAILABLE = color(70, 40, 45, 255);
    private static final int COLOR_SLOT_SELECTED = color(60, 90, 140, 255);
    private static final int COLOR_SLOT_HOVER = color(70, 100, 150, 255);
    
    private static final int COLOR_GREEN = color(120, 220, 120, 255);
    private static final int COLOR_RED = color(220, 100, 100, 255);
    private static final int COLOR_YELLOW = color(240, 200, 80, 255);
    private static final int COLOR_BLUE = color(100, 160, 240, 255);
    
    /**
     * Aliases onto the palette above, so changing a palette entry also changes every place that
     * uses its alias.
     */
    private static final int COLOR_TEXT = TEXT_PRIMARY;
    private static final int COLOR_TEXT_DIM = TEXT_DIM;
    private static final int COLOR_BG_DARK = PANEL_BG;
    private static final int COLOR_BG_PANEL = SECTION_BG;
    private static final int COLOR_BORDER = BORDER_COLOR;
    
    /**
     * Top-left corner of the panel, set in init from the current screen size; every draw position
     * and hit test is an offset from these two values.
     */
    private int guiLeft;
    private int guiTop;
    /**
     * Zero-based page into whichever list is shown; applyFilters resets it to 0, and prevPage and
     * nextPage keep it within 0 to totalPages - 1.
     */
    private int currentPage = 0;
    
    /**
     * selectedSnapshot is compared by reference in renderPokemonSlot and is reset to null by
     * applyFilters and by page changes. hoveredSnapshot is rebuilt during every render and read by
     * mouseClicked and the tooltip code.
     */
    private HomeSnapshotData selectedSnapshot = null;
    private HomeSnapshotData hoveredSnapshot = null;
    /**
     * searchQuery mirrors the search box text through its responder and survives init, which
     * writes it back into the new box; sortMode indexes the five orders in getComparator and
     * getSortLabel.
     */
    private String searchQuery = "";
    private boolean showOnlyShiny = false;
    private int sortMode = 0;
    private EditBox searchBox;
    /**
     * The snapshots shown in normal mode, already filtered and sorted; applyFilters empties it
     * while missing mode is on.
     */
    private List<HomeSnapshotData> filteredSnapshots = new ArrayList<>();
    
    private boolean showOnlyFavorites = false;
    /**
     * In missing mode the grid lists species names from missingSpecies instead of snapshots;
     * hoveredMissingSpecies is cleared and set again during renderSlots each frame.
     */
    private boolean showMissing = false;
    private List<String> missingSpecies = new ArrayList<>();
    private String hoveredMissingSpecies = null;
    
    /**
     * Party members are matched to slots by their slotIndex field, not by their position in this
     * list.
     */
    private List<PartyPokemonData> partyPokemon = new ArrayList<>();
    private PartyPokemonData hoveredPartyPokemon = null;
    
    /**
     * While selectionMode is on, a left click on a snapshot toggles its UUID in
     * selectedPokemonUuids instead of withdrawing it; the set is cleared when the mode is turned
     * off and after a transfer request.
     */
    private boolean selectionMode = false;
    private Set<UUID> selectedPokemonUuids = new HashSet<>();
    
    /**
     * Hover flags written by render through drawCustomButton and read by mouseClicked; a click
     * acts on whatever was hovered in the most recent frame.
     */
    private boolean shinyBtnHovered = false;
    private boolean favBtnHovered = false;
    private boolean sortBtnHovered = false;
    private boolean missingBtnHovered = false;
    private boolean prevBtnHovered = false;
    private boolean nextBtnHovered = false;
    private boolean selectBtnHovered = false;
    private boolean transferBtnHovered = false;
    private boolean closeBtnHovered = false;
    
    private boolean modelToggleBtnHovered = false;
    
    /**
     * One FloatingState per model key, created on first use and kept for the life of this screen
     * instance; the keys separate grid, shiny, party and missing variants so each keeps its own
     * state across frames.
     */
    private HashMap<String, FloatingState> pokemonModelStates = new HashMap<>();
    
    /**
     * Read from ModConfig on every call, so a toggle takes effect on the next frame without any
     * extra state here.
     */
    private boolean use3DModels() {
        return ModConfig.get().getUse3DModels();
    }
    
    /**
     * reflectionFailed stops later constructors from repeating a search that found nothing or
     * threw; while the method is null, every 3D draw falls back to text.
     */
    private static Method drawProfilePokemonMethod = null;
    private static boolean reflectionFailed = false;
    
    private boolean depositAllBtnHovered = false;
    private boolean depositAllPCBtnHovered = false;
    private boolean sprite3DBtnHovered = false;
    private boolean spritePixelBtnHovered = false;
    /**
     * showDepositPCConfirmation makes render draw the modal dialog and makes mouseClicked route
     * left clicks to it; confirmBtnHovered and cancelBtnHovered are only updated while that dialog
     * is being drawn.
     */
    private boolean showDepositPCConfirmation = false;
    private boolean confirmBtnHovered = false;
    private boolean cancelBtnHovered = false;
    
    /**
     * Button palette for drawCustomButton, where the background priority is disabled, then active,
     * then hovered, then plain.
     */
    private static final int BTN_BG = color(35, 50, 80, 255);
    private static final int BTN_HOVER = color(50, 70, 110, 255);
    private static final int BTN_DISABLED = color(30, 35, 50, 255);
    private static final int BTN_ACTIVE = color(60, 100, 80, 255);
    private static final int BTN_BORDER = color(60, 85, 130, 255);
    private static final int BTN_BORDER_HOVER = color(90, 140, 200, 255);
    
    /**
     * Packs the channels as 0xAARRGGBB; inputs must stay within 0 to 255, since a larger value
     * would spill into the neighbouring channel's bits. E.g. color(24, 32, 52, 255) = 0xFF182034.
     */
    private static int color(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * The title is an empty literal; drawHeader paints its own translated title instead.
     */
    public HomeScreen() {
        super(Component.literal(""));
        
        // Look up Cobblemon's drawProfilePokemon reflectively, once per session
        if (drawProfilePokemonMethod == null && !reflectionFailed) {
            try {
                // Kotlin compiles the top-level functions of a file into a class whose name ends
                // in Kt, which is why that class name is loaded here.
                Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
                for (Method m : utilsClass.getDeclaredMethods()) {
                    if (m.getName().equals("drawProfilePokemon")) {
                        Class<?>[] params = m.getParameterTypes();
                        // Several methods may share the name; only one whose first parameter is a
                        // ResourceLocation is kept, matching the species id that the render
                        // methods pass as their first argument.
                        if (params.length > 0 && params[0] == ResourceLocation.class) {
                            drawProfilePokemonMethod = m;
                            drawProfilePokemonMethod.setAccessible(true);
                            break;
                        }
                    }
                }
                // Finding no match is treated like an exception, so the search is not tried again
                // by later instances.
                if (drawProfilePokemonMethod == null) {
                    reflectionFailed = true;
                }
            } catch (Exception e) {
                reflectionFailed = true;
            }
        }
    }
    
    /**
     * Stores the given list as is; renderPartySlots reads it every frame and mouseClicked checks
     * it for emptiness before a deposit-all request.
     */
    public void setPartyPokemon(List<PartyPokemonData> partyData) {
        this.partyPokemon = partyData;
    }
    
    /**
     * Runs when the screen opens and again whenever the window is resized, so every step must be
     * repeatable: positions are recomputed, the search box is rebuilt with the saved query, and
     * applyFilters resets the page to 0.
     */
    @Override
    protected void init() {
        super.init();
        // Centers the panel by integer division; on a 427-wide screen guiLeft = (427 - 340) / 2 =
        // 43.
        this.guiLeft = (this.width - GUI_WIDTH) / 2;
        this.guiTop = (this.height - GUI_HEIGHT) / 2;
        
        // Clearing here makes spawn data start fresh on each init; renderMissingTooltip later
        // calls initialize when isReady reports false.
        SpawnDataCache.clearCache();
        
        // Only a non-empty cache replaces the party list, so a list set earlier through
        // setPartyPokemon stays when the cache is empty.
        List<PartyPokemonData> cachedParty = ClientPacketHandler.getCachedPartyData();
        if (!cachedParty.isEmpty()) {
            setPartyPokemon(cachedParty);
        }
        
        int searchY = this.guiTop + 30;
        
        // The box starts at guiLeft + 20 and is 80 wide, ending at +100, just left of the filter
        // buttons that start at guiLeft + 105.
        this.searchBox = new EditBox(this.font, this.guiLeft + 20, searchY, 80, 14, Component.literal("Search"));
        this.searchBox.setMaxLength(20);
        this.searchBox.setBordered(true);
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setHint(Component.translatable("gui.cobblemon_home.search"));
        // Each keystroke refilters at once, which also jumps back to the first page and clears the
        // selection.
        this.searchBox.setResponder(text -> {
            this.searchQuery = text;
            this.applyFilters();
        });
        // Registered as a child widget so it takes part in focus and input handling; render still
        // draws it itself, since render here never calls the superclass render.
        this.addRenderableWidget(this.searchBox);
        
        // Builds the initial list from the cached snapshots so the first frame already has entries
        // to show.
        this.applyFilters();
    }
    
    /**
     * Plays the standard UI click at pitch 1.0; each handled click in mouseClicked calls it before
     * acting.
     */
    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }
    
    /**
     * missingSortMode (0 to 5) is kept apart from sortMode (0 to 4), so switching between normal
     * and missing view keeps each view's order; the sort button cycles whichever one is active.
     */
    private int missingSortMode = 0;
    
    /**
     * The indices here must stay in step with getComparator and sortMissingSpecies; an
     * out-of-range value shows the name label, matching the name order those methods fall back to.
     */
    private String getSortLabel() {
        if (showMissing) {
            return switch (missingSortMode) {
                case 0 -> Component.translatable("gui.cobblemon_home.sort.name").getString();
                case 1 -> Component.translatable("gui.cobblemon_home.sort.common").getString();
                case 2 -> Component.translatable("gui.cobblemon_home.sort.uncommon").getString();
                case 3 -> Component.translatable("gui.cobblemon_home.sort.rare").getString();
                case 4 -> Component.translatable("gui.cobblemon_home.sort.ultra_rare").getString();
                case 5 -> Component.translatable("gui.cobblemon_home.sort.dex").getString();
                default -> Component.translatable("gui.cobblemon_home.sort.name").getString();
            };
        }
        return switch (sortMode) {
            case 0 -> Component.translatable("gui.cobblemon_home.sort.name").getString();
            case 1 -> Component.translatable("gui.cobblemon_home.sort.level_asc").getString();
            case 2 -> Component.translatable("gui.cobblemon_home.sort.level_desc").getString();
            case 3 -> Component.translatable("gui.cobblemon_home.sort.recent").getString();
            case 4 -> Component.translatable("gui.cobblemon_home.sort.dex").getString();
            default -> Component.translatable("gui.cobblemon_home.sort.name").getString();
        };
    }
    
    /**
     * Rebuilds the visible list from the snapshot cache on every call and always resets page and
     * selection, so any filter, sort or favorite change lands on the first page. In missing mode
     * only the search query applies; the shiny and favorite filters affect the normal view only.
     */
    private void applyFilters() {
        List<HomeSnapshotData> snapshots = ClientPacketHandler.getCachedSnapshots();
        
        if (showMissing) {
            calculateMissingSpecies(snapshots);
            this.filteredSnapshots = new ArrayList<>();
        } else {
            this.missingSpecies.clear();
            this.filteredSnapshots = snapshots.stream()
                .filter(s -> {
                    if (!searchQuery.isEmpty()) {
                        // Locale.ROOT keeps lowercasing independent of the player's locale, so
                        // matching behaves the same in every language setting.
                        String query = searchQuery.toLowerCase(Locale.ROOT);
                        String name = s.getDisplayName().toLowerCase(Locale.ROOT);
                        String species = s.speciesName().toLowerCase(Locale.ROOT);
                        if (!name.contains(query) && !species.contains(query)) {
                            return false;
                        }
                    }
                    if (showOnlyShiny && !s.isShiny()) {
                        return false;
                    }
                    if (showOnlyFavorites && !FavoritesManager.isFavorite(s.pokemonUuid())) {
                        return false;
                    }
                    return true;
                })
                .sorted(getComparator())
                .collect(Collectors.toList());
        }
        this.currentPage = 0;
        this.selectedSnapshot = null;
    }
    
    /**
     * Owned species are compared in lowercase, so "Pikachu" in the cache and "pikachu" from the
     * species registry count as the same species.
     */
    private void calculateMissingSpecies(List<HomeSnapshotData> snapshots) {
        Set<String> ownedSpecies = snapshots.stream()
            .map(s -> s.speciesName().toLowerCase(Locale.ROOT))
            .collect(Collectors.toSet());
        
        this.missingSpecies = new ArrayList<>();
        
        try {
            // The species collection is fetched reflectively through a public getSpecies method;
            // any failure lands in the catch, which empties the list so missing mode shows an
            // empty grid rather than partial data.
            Method getSpeciesMethod = PokemonSpecies.class.getMethod("getSpecies");
            @SuppressWarnings("unchecked")
            Collection<Species> allSpecies = 
                (Collection<Species>) getSpeciesMethod.invoke(PokemonSpecies.INSTANCE);
            
            String searchLower = searchQuery.toLowerCase(Locale.ROOT);
            
            for (Species species : allSpecies) {
                String name = species.getName().toLowerCase(Locale.ROOT);
                // A species is added when it is not owned and its lowercase name contains the
                // query; the registry's own casing is what gets stored and shown.
                if (!ownedSpecies.contains(name)) {
                    if (searchQuery.isEmpty() || name.contains(searchLower)) {
                        missingSpecies.add(species.getName());
                    }
                }
            }
            
            sortMissingSpecies();
        } catch (Exception e) {
            missingSpecies.clear();
        }
    }
    
    /**
     * Modes 1 to 4 each move one rarity to the front, then order the rest by rarity rank and then
     * by name. E.g. mode 3 lists rare species first, then common, uncommon, ultra-rare, and
     * finally species with no spawn data at rank 5.
     */
    private void sortMissingSpecies() {
        switch (missingSortMode) {
            case 0:
                missingSpecies.sort(String::compareToIgnoreCase);
                break;
            case 1:
                // The first key is 0 for the chosen rank and 1 for every other, so the chosen
                // group sorts ahead of all the others.
                missingSpecies.sort(Comparator
                    .comparingInt((String s) -> getRarityOrder(s) == 1 ? 0 : 1)
                    .thenComparingInt(this::getRarityOrder)
                    .thenComparing(String::compareToIgnoreCase));
                break;
            case 2:
                missingSpecies.sort(Comparator
                    .comparingInt((String s) -> getRarityOrder(s) == 2 ? 0 : 1)
                    .thenComparingInt(this::getRarityOrder)
                    .thenComparing(String::compareToIgnoreCase));
                break;
            case 3:
                missingSpecies.sort(Comparator
                    .comparingInt((String s) -> getRarityOrder(s) == 3 ? 0 : 1)
                    .thenComparingInt(this::getRarityOrder)
                    .thenComparing(String::compareToIgnoreCase));
                break;
            case 4:
                missingSpecies.sort(Comparator
                    .comparingInt((String s) -> getRarityOrder(s) == 4 ? 0 : 1)
                    .thenComparingInt(this::getRarityOrder)
                    .thenComparing(String::compareToIgnoreCase));
                break;
            case 5:
                // Species without a resolvable dex number get 9999, so they sort after all
                // numbered ones and alphabetically among themselves.
                missingSpecies.sort(Comparator.comparingInt(this::getPokedexNumber)
                    .thenComparing(String::compareToIgnoreCase));
                break;
            default:
                missingSpecies.sort(String::compareToIgnoreCase);
                break;
        }
    }
    
    /**
     * Favorites always come first, whatever the mode; the chosen secondary order breaks ties
     * inside each group. E.g. mode 2 lists favorites by level from high to low, then the rest by
     * level from high to low.
     */
    private Comparator<HomeSnapshotData> getComparator() {
        Comparator<HomeSnapshotData> favFirst = Comparator.comparing(s -> 
            FavoritesManager.isFavorite(s.pokemonUuid()) ? 0 : 1);
        
        Comparator<HomeSnapshotData> secondary = switch (sortMode) {
            case 0 -> Comparator.comparing(s -> s.getDisplayName().toLowerCase(Locale.ROOT));
            case 1 -> Comparator.comparingInt(HomeSnapshotData::level);
            case 2 -> Comparator.comparingInt(HomeSnapshotData::level).reversed();
            // Mode 3 orders by snapshotTimestamp descending, so the largest timestamp comes first.
            case 3 -> Comparator.comparingLong(HomeSnapshotData::snapshotTimestamp).reversed();
            case 4 -> Comparator.comparingInt(s -> getPokedexNumber(s.speciesName()));
            default -> Comparator.comparing(s -> s.getDisplayName().toLowerCase(Locale.ROOT));
        };
        
        return favFirst.thenComparing(secondary);
    }
    
    /**
     * Called from comparators, so it runs for each comparison made; a null lookup or any
     * reflection error yields 9999, which places the species last in dex order.
     */
    private int getPokedexNumber(String speciesName) {
        try {
            Method getByNameMethod = PokemonSpecies.class.getMethod("getByName", String.class);
            Species species = (Species) getByNameMethod.invoke(PokemonSpecies.INSTANCE, speciesName.toLowerCase(Locale.ROOT));
            if (species == null) return 9999;
            return species.getNationalPokedexNumber();
        } catch (Exception e) {
            return 9999;
        }
    }
    
    /**
     * Maps the cached spawn bucket to a rank from 1 to 4; no spawn info or an unrecognized bucket
     * gives 5. Both "ultra-rare" and "ultra_rare" map to 4.
     */
    private int getRarityOrder(String speciesName) {
        SpawnDataCache.SpawnInfo info = SpawnDataCache.getSpawnInfo(speciesName);
        if (info == null) return 5;
        
        return switch (info.getBucket().toLowerCase()) {
            case "common" -> 1;
            case "uncommon" -> 2;
            case "rare" -> 3;
            case "ultra-rare", "ultra_rare" -> 4;
            default -> 5;
        };
    }
    
    /**
     * Drawing order sets the layering: backdrop, panel, header, counters, filter bar, bottom
     * buttons, grid, page text, party column, search box, then either the confirmation dialog or
     * tooltips. Hover flags are set again here each frame and mouseClicked depends on them, so a
     * button is only clickable where it was last drawn.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Covers the whole screen with black at alpha 160 of 255 before the panel is drawn on top.
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 160));
        
        drawFancyPanel(graphics, this.guiLeft, this.guiTop, GUI_WIDTH, GUI_HEIGHT);
        
        drawHeader(graphics, this.guiLeft, this.guiTop, GUI_WIDTH);
        
        List<HomeSnapshotData> allSnapshots = ClientPacketHandler.getCachedSnapshots();
        // Counts over the whole cache, not the filtered list, so search and filters never change
        // these totals; distinct species compares names exactly as given. E.g. 205 species gives
        // 205 × 100 / 1025 = 20.0%.
        long shinyCount = allSnapshots.stream().filter(HomeSnapshotData::isShiny).count();
        long uniqueSpecies = allSnapshots.stream().map(HomeSnapshotData::speciesName).distinct().count();
        int totalSpecies = 1025;
        float percent = (uniqueSpecies * 100f / totalSpecies);
        String countText = "Pokédex: " + uniqueSpecies + "/" + totalSpecies + " (" + 
                          String.format("%.1f", percent) + "%) §e★" + shinyCount;
        // Right-aligns the text 14 pixels inside the panel edge; the "§e" formatting code is
        // removed before measuring because it is not drawn as glyphs.
        graphics.drawString(this.font, countText, 
            this.guiLeft + GUI_WIDTH - this.font.width(countText.replace("§e", "")) - 14, 
            this.guiTop + 10, TEXT_SECONDARY, false);
        
        // The grid box starts 10 px in from the left and 28 px down, just under the header divider
        // at guiTop + 26.
        int boxX = this.guiLeft + 10;
        int boxY = this.guiTop + 28;
        
        // The box is 26 px taller than BOX_HEIGHT to make room for the filter bar at its top;
        // slots start at boxY + 22.
        drawSectionPanel(graphics, boxX, boxY, BOX_WIDTH, BOX_HEIGHT + 26);
        
        // Cleared first; each flag is then set from the return of its drawCustomButton call below,
        // or in renderPartySlots for the two deposit buttons.
        shinyBtnHovered = false;
        favBtnHovered = false;
        sortBtnHovered = false;
        missingBtnHovered = false;
        prevBtnHovered = false;
        nextBtnHovered = false;
        selectBtnHovered = false;
        transferBtnHovered = false;
        closeBtnHovered = false;
        depositAllBtnHovered = false;
        depositAllPCBtnHovered = false;
        sprite3DBtnHovered = false;
        spritePixelBtnHovered = false;
        modelToggleBtnHovered = false;
        
        // Filter buttons sit in a row from guiLeft + 105 on the search box's line, 18 px apart for
        // 16-wide buttons; the sort button is 32 wide, so the one after it starts at +70.
        int filterX = this.guiLeft + 105;
        int searchY = this.guiTop + 30;
        
        // The last argument marks the button active, which gives it the BTN_ACTIVE fill while the
        // filter is on.
        shinyBtnHovered = drawCustomButton(graphics, filterX, searchY, 16, 16,
            showOnlyShiny ? "§e★" : "☆", mouseX, mouseY, true, showOnlyShiny);
        
        favBtnHovered = drawCustomButton(graphics, filterX + 18, searchY, 16, 16,
            showOnlyFavorites ? "§c♥" : "♡", mouseX, mouseY, true, showOnlyFavorites);
        
        sortBtnHovered = drawCustomButton(graphics, filterX + 36, searchY, 32, 16,
            getSortLabel(), mouseX, mouseY, true, false);
        
        missingBtnHovered = drawCustomButton(graphics, filterX + 70, searchY, 16, 16,
            showMissing ? "§c?" : "?", mouseX, mouseY, true, showMissing);
        
        // The X and E buttons show as active while the sprite pack is 1 or 2 respectively;
        // mouseClicked toggles each between its pack and 0.
        int currentPack = ModConfig.get().getSpritePack();
        
        sprite3DBtnHovered = drawCustomButton(graphics, filterX + 88, searchY, 16, 16,
            "X", mouseX, mouseY, true, currentPack == 1);
        
        spritePixelBtnHovered = drawCustomButton(graphics, filterX + 106, searchY, 16, 16,
            "E", mouseX, mouseY, true, currentPack == 2);
        
        modelToggleBtnHovered = drawCustomButton(graphics, filterX + 124, searchY, 16, 16,
            use3DModels() ? "§aM" : "M", mouseX, mouseY, true, use3DModels());
        
        // Bottom buttons are 20 px tall and start 24 px above the panel's bottom edge, leaving a 4
        // px margin.
        int buttonY = this.guiTop + GUI_HEIGHT - 24;
        prevBtnHovered = drawCustomButton(graphics, this.guiLeft + 10, buttonY, 25, 20,
            "◀", mouseX, mouseY, true, false);
        
        nextBtnHovered = drawCustomButton(graphics, this.guiLeft + 40, buttonY, 25, 20,
            "▶", mouseX, mouseY, true, false);
        
        int closeWidth = 40;
        int transferWidth = 55;
        int selectWidth = 45;
        int buttonSpacing = 4;
        
        // Close, transfer and select are laid out right to left from 4 px inside the right edge,
        // each placed by subtracting the widths and 4 px gaps of the buttons to its right. E.g.
        // select starts at rightEdge - 40 - 4 - 55 - 4 - 45 = rightEdge - 148.
        int rightEdge = this.guiLeft + GUI_WIDTH - 4;
        
        boolean isSingleplayer = Minecraft.getInstance().isSingleplayer();
        // Selection and transfer need both the config flag and a non-singleplayer game;
        // mouseClicked recomputes the same condition before acting on either button.
        boolean buttonsEnabled = ModConfig.isAllowCrossWorldTransfers() && !isSingleplayer;
        
        closeBtnHovered = drawCustomButton(graphics, rightEdge - closeWidth, buttonY,
            closeWidth, 20, Component.translatable("gui.cobblemon_home.close").getString(), mouseX, mouseY, true, false);
        
        transferBtnHovered = drawCustomButton(graphics, rightEdge - closeWidth - buttonSpacing - transferWidth, buttonY,
            transferWidth, 20, Component.translatable("gui.cobblemon_home.transfer").getString(), mouseX, mouseY, 
            buttonsEnabled, false);
        
        String selectText = (selectionMode ? "§a✓ " : "") + Component.translatable("gui.cobblemon_home.select_mode").getString();
        selectBtnHovered = drawCustomButton(graphics, rightEdge - closeWidth - buttonSpacing - transferWidth - buttonSpacing - selectWidth, buttonY,
            selectWidth, 20, selectText, mouseX, mouseY, buttonsEnabled, selectionMode);
        
        // Cleared before renderSlots, which sets it only for a slot under the cursor that holds a
        // snapshot.
        hoveredSnapshot = null;
        renderSlots(graphics, boxX + 10, boxY + 22, mouseX, mouseY, partialTick);
        
        int listSize = showMissing ? missingSpecies.size() : filteredSnapshots.size();
        // Ceiling division by the 30-slot page size, with a floor of one page: 0 entries gives 1
        // page, 30 gives 1, 31 gives (31 + 29) / 30 = 2.
        int totalPages = Math.max(1, (listSize + (COLS * ROWS) - 1) / (COLS * ROWS));
        String pageText = Component.translatable("gui.cobblemon_home.page").getString() + " " + (currentPage + 1) + "/" + totalPages;
        // Missing mode prefixes the count of missing species; otherwise a match count is shown
        // only while a search or the shiny filter is active.
        if (showMissing) {
            pageText = "§c" + Component.translatable("gui.cobblemon_home.missing").getString() + ": " + missingSpecies.size() + " §7| " + pageText;
        } else if (!searchQuery.isEmpty() || showOnlyShiny) {
            pageText = filteredSnapshots.size() + " " + Component.translatable("gui.cobblemon_home.found").getString() + " | " + pageText;
        }
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        // The text is drawn in a pose scaled by 0.75, so the screen position is divided by the
        // scale first; e.g. a target x of 150 becomes 200 in scaled space.
        float pageScale = 0.75f;
        matrices.scale(pageScale, pageScale, 1.0f);
        int pageTextX = (int) ((this.guiLeft + BOX_WIDTH / 2 + 10) / pageScale);
        int pageTextY = (int) ((this.guiTop + GUI_HEIGHT - 22) / pageScale);
        graphics.drawCenteredString(this.font, pageText, pageTextX, pageTextY, TEXT_SECONDARY);
        matrices.popPose();
        
        // The party column starts 15 px past the grid box's width, at guiLeft + 255.
        int infoX = this.guiLeft + BOX_WIDTH + 15;
        int infoY = this.guiTop + 32;
        renderPartySlots(graphics, infoX, infoY, mouseX, mouseY, partialTick);
        
        // Drawn after the grid and party column so it sits above them.
        if (searchBox != null) {
            searchBox.render(graphics, mouseX, mouseY, partialTick);
        }
        
        // With the dialog open, render stops here, so no snapshot, species or button tooltips are
        // drawn over it.
        if (showDepositPCConfirmation) {
            renderDepositPCConfirmationDialog(graphics, mouseX, mouseY);
            return;
        }
        
        if (hoveredSnapshot != null) {
            renderTooltip(graphics, mouseX, mouseY);
        }
        
        if (hoveredMissingSpecies != null) {
            renderMissingTooltip(graphics, mouseX, mouseY);
        }
        
        if (selectBtnHovered) {
            if (!buttonsEnabled) {
                // The reason text separates singleplayer from the config flag, since either one
                // alone disables the button.
                String reason = isSingleplayer ? 
                    Component.translatable("gui.cobblemon_home.disabled_singleplayer").getString() : 
                    Component.translatable("gui.cobblemon_home.disabled_config").getString();
                renderButtonTooltip(graphics, mouseX, mouseY, reason);
            } else {
                renderButtonTooltip(graphics, mouseX, mouseY, 
                    Component.translatable("gui.cobblemon_home.select_mode.tooltip").getString());
            }
        } else if (transferBtnHovered) {
            if (!buttonsEnabled) {
                String reason = isSingleplayer ? 
                    Component.translatable("gui.cobblemon_home.disabled_singleplayer").getString() : 
                    Component.translatable("gui.cobblemon_home.disabled_config").getString();
                renderButtonTooltip(graphics, mouseX, mouseY, reason);
            } else {
                renderButtonTooltip(graphics, mouseX, mouseY, 
                    Component.translatable("gui.cobblemon_home.transfer.tooltip").getString());
            }
        }
        
        // Fixed labels for the X, E and M buttons, shown as untranslated strings.
        if (sprite3DBtnHovered) {
            renderButtonTooltip(graphics, mouseX, mouseY, "Xaeros");
        } else if (spritePixelBtnHovered) {
            renderButtonTooltip(graphics, mouseX, mouseY, "E19");
        } else if (modelToggleBtnHovered) {
            renderButtonTooltip(graphics, mouseX, mouseY, "3D");
        }
    }
    
    /**
     * Modal dialog centered on the screen; it recomputes its 220 × 90 rectangle each frame, and
     * mouseClicked repeats the same numbers to detect clicks outside it, so both places must
     * change together.
     */
    private void renderDepositPCConfirmationDialog(GuiGraphics graphics, int mouseX, int mouseY) {
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        // Raised to Z 500, above the 400 used by tooltips and the 100 used by slot overlays, so
        // nothing drawn earlier shows through.
        matrices.translate(0, 0, 500);
        
        graphics.fill(0, 0, this.width, this.height, color(0, 0, 0, 180));
        
        int dialogWidth = 220;
        int dialogHeight = 90;
        int dialogX = (this.width - dialogWidth) / 2;
        int dialogY = (this.height - dialogHeight) / 2;
        
        graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, PANEL_BG);
        graphics.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + 2, ACCENT_COLOR);
        graphics.fill(dialogX, dialogY + dialogHeight - 2, dialogX + dialogWidth, dialogY + dialogHeight, BORDER_COLOR);
        graphics.fill(dialogX, dialogY, dialogX + 2, dialogY + dialogHeight, BORDER_COLOR);
        graphics.fill(dialogX + dialogWidth - 2, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, BORDER_COLOR);
        
        String title = Component.translatable("gui.cobblemon_home.confirm_deposit_pc_title").getString();
        graphics.drawCenteredString(this.font, "§l" + title, dialogX + dialogWidth / 2, dialogY + 10, COLOR_YELLOW);
        
        String message = Component.translatable("gui.cobblemon_home.confirm_deposit_pc_message").getString();
        graphics.drawCenteredString(this.font, message, dialogX + dialogWidth / 2, dialogY + 30, TEXT_PRIMARY);
        
        String warning = Component.translatable("gui.cobblemon_home.confirm_deposit_pc_warning").getString();
        graphics.drawCenteredString(this.font, "§c" + warning, dialogX + dialogWidth / 2, dialogY + 44, TEXT_SECONDARY);
        
        int btnWidth = 70;
        int btnHeight = 20;
        int btnY = dialogY + dialogHeight - 30;
        // The two 70 px buttons sit 10 px either side of the dialog's center line, confirm on the
        // left and cancel on the right.
        int confirmX = dialogX + dialogWidth / 2 - btnWidth - 10;
        int cancelX = dialogX + dialogWidth / 2 + 10;
        
        // Hover uses half-open bounds, x in [confirmX, confirmX + 70) and y in [btnY, btnY + 20),
        // matching the filled rectangle exactly.
        confirmBtnHovered = mouseX >= confirmX && mouseX < confirmX + btnWidth && mouseY >= btnY && mouseY < btnY + btnHeight;
        int confirmBg = confirmBtnHovered ? color(60, 120, 80, 255) : color(50, 100, 70, 255);
        graphics.fill(confirmX, btnY, confirmX + btnWidth, btnY + btnHeight, confirmBg);
        // A 1 px lighter top edge and darker bottom edge give the button a raised look.
        graphics.fill(confirmX, btnY, confirmX + btnWidth, btnY + 1, lighten(confirmBg, 30));
        graphics.fill(confirmX, btnY + btnHeight - 1, confirmX + btnWidth, btnY + btnHeight, darken(confirmBg, 30));
        String confirmText = Component.translatable("gui.cobblemon_home.confirm").getString();
        graphics.drawCenteredString(this.font, confirmText, confirmX + btnWidth / 2, btnY + 6, TEXT_PRIMARY);
        
        cancelBtnHovered = mouseX >= cancelX && mouseX < cancelX + btnWidth && mouseY >= btnY && mouseY < btnY + btnHeight;
        int cancelBg = cancelBtnHovered ? color(120, 60, 60, 255) : color(100, 50, 50, 255);
        graphics.fill(cancelX, btnY, cancelX + btnWidth, btnY + btnHeight, cancelBg);
        graphics.fill(cancelX, btnY, cancelX + btnWidth, btnY + 1, lighten(cancelBg, 30));
        graphics.fill(cancelX, btnY + btnHeight - 1, cancelX + btnWidth, btnY + btnHeight, darken(cancelBg, 30));
        String cancelText = Component.translatable("gui.cobblemon_home.cancel").getString();
        graphics.drawCenteredString(this.font, cancelText, cancelX + btnWidth / 2, btnY + 6, TEXT_PRIMARY);
        
        matrices.popPose();
    }
    
    /**
     * Draws a button and returns whether the cursor is over it; a disabled button always returns
     * false, which is how disabled buttons stay unclickable in mouseClicked. Each button's hit
     * area is exactly the rectangle passed here.
     */
    private boolean drawCustomButton(GuiGraphics graphics, int x, int y, int w, int h, 
                                      String text, int mouseX, int mouseY, boolean enabled, boolean active) {
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        
        int bgColor = !enabled ? BTN_DISABLED : (active ? BTN_ACTIVE : (hovered ? BTN_HOVER : BTN_BG));
        graphics.fill(x, y, x + w, y + h, bgColor);
        
        // Top and left borders use the border color, while bottom and right are 20 darker, for a
        // raised edge.
        int borderColor = hovered ? BTN_BORDER_HOVER : BTN_BORDER;
        graphics.fill(x, y, x + w, y + 1, borderColor);
        graphics.fill(x, y + h - 1, x + w, y + h, darken(borderColor, 20));
        graphics.fill(x, y, x + 1, y + h, borderColor);
        graphics.fill(x + w - 1, y, x + w, y + h, darken(borderColor, 20));
        
        // The light inner line is drawn only on enabled, inactive buttons, so active buttons read
        // as pressed.
        if (enabled && !active) {
            graphics.fill(x + 1, y + 1, x + w - 1, y + 2, lighten(bgColor, 15));
        }
        
        int textColor = enabled ? TEXT_PRIMARY : TEXT_DIM;
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        float textScale = 0.75f;
        matrices.scale(textScale, textScale, 1.0f);
        // Formatting codes such as "§e" are stripped before measuring so only visible glyphs count
        // toward centering.
        String plainText = text.replaceAll("§.", "");
        // Width is measured at full size, scaled to screen pixels for centering, and the final
        // position is divided by the scale because drawing happens in the scaled pose. E.g. x =
        // 105, w = 16, text 8 px wide: scaled width 6, textX = (105 + 5) / 0.75 = 146 after
        // truncation.
        int scaledTextWidth = (int) (font.width(plainText) * textScale);
        int textX = (int) ((x + (w - scaledTextWidth) / 2) / textScale);
        // Vertical centering treats the glyph height as 8 × 0.75 = 6 px, so for h = 16 the text
        // starts 5 px below y.
        int textY = (int) ((y + (h - (int)(8 * textScale)) / 2) / textScale);
        graphics.drawString(font, text, textX, textY, textColor, false);
        matrices.popPose();
        
        return hovered;
    }
    
    /**
     * Single-line tooltip at Z 400, placed above and right of the cursor; it flips below the
     * cursor when it would come within 4 px of the top, and is pulled left to stay on screen.
     */
    private void renderButtonTooltip(GuiGraphics graphics, int mouseX, int mouseY, String text) {
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        matrices.translate(0, 0, 400);
        
        int padding = 4;
        int tooltipWidth = font.width(text) + padding * 2;
        int tooltipHeight = 8 + padding * 2;
        
        int x = mouseX + 12;
        int y = mouseY - tooltipHeight - 4;
        
        // The left clamp runs last, so a tooltip wider than the screen ends up at x = 4.
        if (x + tooltipWidth > width) x = width - tooltipWidth - 4;
        if (y < 4) y = mouseY + 12;
        if (x < 4) x = 4;
        
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, color(16, 24, 40, 240));
        graphics.fill(x - 1, y - 1, x + tooltipWidth + 1, y, ACCENT_COLOR);
        graphics.fill(x - 1, y + tooltipHeight, x + tooltipWidth + 1, y + tooltipHeight + 1, color(40, 60, 100, 255));
        graphics.fill(x - 1, y, x, y + tooltipHeight, color(50, 80, 130, 255));
        graphics.fill(x + tooltipWidth, y, x + tooltipWidth + 1, y + tooltipHeight, color(50, 80, 130, 255));
        
        graphics.drawString(font, text, x + padding, y + padding, TEXT_PRIMARY, false);
        matrices.popPose();
    }
    
    /**
     * Outer panel: a 2 px border, then a 1 px highlight on the top and left and a 1 px shadow on
     * the bottom and right just inside it.
     */
    private void drawFancyPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, PANEL_BG);
        
        graphics.fill(x, y, x + w, y + 2, BORDER_COLOR);
        graphics.fill(x, y + h - 2, x + w, y + h, BORDER_COLOR);
        graphics.fill(x, y, x + 2, y + h, BORDER_COLOR);
        graphics.fill(x + w - 2, y, x + w, y + h, BORDER_COLOR);
        
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3, BORDER_HIGHLIGHT);
        graphics.fill(x + 2, y + 2, x + 3, y + h - 2, BORDER_HIGHLIGHT);
        
        graphics.fill(x + 3, y + h - 3, x + w - 2, y + h - 2, color(15, 20, 35, 255));
        graphics.fill(x + w - 3, y + 3, x + w - 2, y + h - 2, color(15, 20, 35, 255));
    }
    
    /**
     * The header band covers y + 2 to y + 26 with a small accent bar and the bold title; the
     * divider at y + 26 is why the grid box starts at y + 28.
     */
    private void drawHeader(GuiGraphics graphics, int x, int y, int w) {
        graphics.fill(x + 2, y + 2, x + w - 2, y + 26, HEADER_BG);
        
        graphics.fill(x + 8, y + 6, x + 10, y + 22, ACCENT_COLOR);
        
        String title = Component.translatable("gui.cobblemon_home.title").getString();
        graphics.drawString(this.font, "§l" + title, x + 16, y + 10, TEXT_PRIMARY, true);
        
        graphics.fill(x + 8, y + 26, x + w - 8, y + 27, BORDER_COLOR);
    }
    
    /**
     * Like drawFancyPanel but with 1 px edges: light top and left, dark bottom and right, plus a
     * faint line under the top edge.
     */
    private void drawSectionPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, SECTION_BG);
        
        graphics.fill(x, y, x + w, y + 1, BORDER_COLOR);
        graphics.fill(x, y + h - 1, x + w, y + h, color(15, 20, 35, 255));
        graphics.fill(x, y, x + 1, y + h, BORDER_COLOR);
        graphics.fill(x + w - 1, y, x + w, y + h, color(15, 20, 35, 255));
        
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, color(40, 55, 85, 255));
    }
    
    /**
     * Same shape as drawSectionPanel in a green palette, used behind the party column.
     */
    private void drawPartySectionPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        int greenBg = color(24, 45, 35, 255);
        int greenBorder = color(45, 90, 65, 255);
        int greenHighlight = color(55, 100, 75, 255);
        int greenShadow = color(15, 30, 22, 255);
        
        graphics.fill(x, y, x + w, y + h, greenBg);
        
        graphics.fill(x, y, x + w, y + 1, greenBorder);
        graphics.fill(x, y + h - 1, x + w, y + h, greenShadow);
        graphics.fill(x, y, x + 1, y + h, greenBorder);
        graphics.fill(x + w - 1, y, x + w, y + h, greenShadow);
        
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, greenHighlight);
    }
    
    /**
     * Builds the tooltip for a species the player lacks: its name, a not-caught line, then spawn
     * details from SpawnDataCache when it is ready. With Shift held up to 50 biomes are listed,
     * otherwise 3, followed by a count of the rest.
     */
    private void renderMissingTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<>();
        
        lines.add("§c✗ " + hoveredMissingSpecies);
        lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.not_caught").getString());
        
        boolean showAllBiomes = Screen.hasShiftDown();
        int maxTooltipWidth = 220;
        
        // When the cache is not ready, this frame shows only the first two lines and asks the
        // cache to initialize, so details can appear on a later hover.
        if (SpawnDataCache.isReady()) {
            int maxBiomes = showAllBiomes ? 50 : 3;
            
            String spawnType = SpawnDataCache.getSpawnTypeString(hoveredMissingSpecies);
            String rarity = SpawnDataCache.getRarityString(hoveredMissingSpecies);
            SpawnDataCache.SpawnInfo info = SpawnDataCache.getSpawnInfo(hoveredMissingSpecies);
            
            // All three lookups being empty means the species has no spawn data, which gets its
            // own line instead of the blank-separated details.
            if (info == null && spawnType == null && rarity == null) {
                lines.add("§8" + Component.translatable("gui.cobblemon_home.tooltip.no_wild_spawns").getString());
            } else {
                lines.add("");
                
                // Biome locations take priority; dimensions are listed only when there are no
                // biome entries.
                if (info != null && !info.getBiomeLocations().isEmpty()) {
                    String prefix = "§e" + Component.translatable("gui.cobblemon_home.tooltip.spawn_location").getString() + ": §f";
                    
                    List<String> biomeNames = new ArrayList<>();
                    int count = 0;
                    for (String key : info.getBiomeLocations()) {
                        if (count >= maxBiomes) break;
                        // Keys with the "unknown." prefix have no translation key, so the
                        // 8-character prefix is cut and the rest is title-cased, e.g.
                        // "unknown.frozen_peaks" becomes "Frozen Peaks"; other keys go through
                        // gui.cobblemon_home.biome.<key>.
                        if (key.startsWith("unknown.")) {
                            biomeNames.add(formatBiomeName(key.substring(8)));
                        } else {
                            biomeNames.add(Component.translatable("gui.cobblemon_home.biome." + key).getString());
                        }
                        count++;
                    }
                    
                    // Greedy wrap: a biome is appended while the visible width stays within 220
                    // px, otherwise the current line is flushed and a new indented one starts. The
                    // first biome is always placed, even if it alone exceeds the limit.
                    StringBuilder currentLine = new StringBuilder(prefix);
                    boolean firstBiome = true;
                    
                    for (String biome : biomeNames) {
                        String separator = firstBiome ? "" : ", ";
                        String testLine = currentLine + separator + biome;
                        
                        int testWidth = font.width(testLine.replaceAll("§.", ""));
                        if (testWidth > maxTooltipWidth && !firstBiome) {
                            lines.add(currentLine.toString());
                            currentLine = new StringBuilder("  §f" + biome);
                        } else {
                            currentLine.append(separator).append(biome);
                        }
                        firstBiome = false;
                    }
                    
                    // Only in the short list; e.g. 7 locations with the limit of 3 appends "+4"
                    // and the more label.
                    if (!showAllBiomes && info.getBiomeLocations().size() > maxBiomes) {
                        int remaining = info.getBiomeLocations().size() - maxBiomes;
                        currentLine.append(" §7+").append(remaining).append(" ").append(Component.translatable("gui.cobblemon_home.more").getString());
                    }
                    
                    lines.add(currentLine.toString());
                    
                    // The Shift hint appears whenever there are more than 3 locations and Shift is
                    // not held.
                    if (!showAllBiomes && info.getBiomeLocations().size() > 3) {
                        lines.add("§8[" + Component.translatable("gui.cobblemon_home.tooltip.shift_for_more").getString() + "]");
                    }
                } else if (info != null && !info.getDimensions().isEmpty()) {
                    String prefix = "§e" + Component.translatable("gui.cobblemon_home.tooltip.spawn_location").getString() + ": §f";
                    List<String> dimensionNames = new ArrayList<>();
                    for (String dimension : info.getDimensions()) {
                        String translatedDim = Component.translatable("gui.cobblemon_home.dimension." + dimension).getString();
                        // Component.translatable yields the key itself when no translation exists,
                        // so an unchanged string means untranslated and the dimension id is
                        // formatted instead.
                        if (translatedDim.equals("gui.cobblemon_home.dimension." + dimension)) {
                            translatedDim = formatBiomeName(dimension);
                        }
                        dimensionNames.add(translatedDim);
                    }
                    lines.add(prefix + String.join(", ", dimensionNames));
                }
                
                if (spawnType != null) {
                    lines.add("§b" + Component.translatable("gui.cobblemon_home.tooltip.spawn_type").getString() + ": §f" + spawnType);
                }
                
                if (rarity != null) {
                    lines.add("§d" + Component.translatable("gui.cobblemon_home.tooltip.rarity").getString() + ": §f" + rarity);
                }
            }
        } else {
            SpawnDataCache.initialize();
        }
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        matrices.translate(0, 0, 400);
        
        // Width is the widest line with formatting codes removed; height is 11 px per line plus
        // padding, minus 2. E.g. 4 lines give 4 × 11 + 12 - 2 = 54.
        int maxWidth = 0;
        for (String line : lines) {
            int lineWidth = font.width(line.replaceAll("§.", ""));
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }
        
        int padding = 6;
        int lineHeight = 11;
        int tooltipWidth = maxWidth + padding * 2;
        int tooltipHeight = lines.size() * lineHeight + padding * 2 - 2;
        
        // Starts right of and level with the cursor; right and bottom clamps run before left and
        // top, so the top-left corner wins when the tooltip is larger than the screen.
        int x = mouseX + 12;
        int y = mouseY - 12;
        
        if (x + tooltipWidth > width) x = width - tooltipWidth - 4;
        if (y + tooltipHeight > height) y = height - tooltipHeight - 4;
        if (x < 4) x = 4;
        if (y < 4) y = 4;
        
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, 0xE8101020);
        graphics.fill(x - 1, y - 1, x + tooltipWidth + 1, y, 0xFFAA3333);
        graphics.fill(x - 1, y + tooltipHeight, x + tooltipWidth + 1, y + tooltipHeight + 1, 0xFF882222);
        graphics.fill(x - 1, y, x, y + tooltipHeight, 0xFF663333);
        graphics.fill(x + tooltipWidth, y, x + tooltipWidth + 1, y + tooltipHeight, 0xFF663333);
        
        int textY = y + padding;
        for (String line : lines) {
            graphics.drawString(font, line, x + padding, textY, 0xFFFFFF, false);
            textY += lineHeight;
        }
        
        matrices.popPose();
    }
    
    /**
     * Walks the 30 slot positions of the current page with index = page × 30 + row × 6 + col, e.g.
     * page 1, row 2, col 3 gives 30 + 12 + 3 = 45. Positions past the end of the list are drawn as
     * empty slots.
     */
    private void renderSlots(GuiGraphics graphics, int startX, int startY, int mouseX, int mouseY, float partialTick) {
        int startIndex = this.currentPage * (COLS * ROWS);
        hoveredMissingSpecies = null;
        
        // The list is picked once per frame by showMissing, and the branch inside reads the
        // matching typed list by the same flag.
        List<?> displayList = showMissing ? missingSpecies : filteredSnapshots;
        
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int index = startIndex + row * COLS + col;
                int slotX = startX + col * (SLOT_SIZE + SLOT_PADDING);
                int slotY = startY + row * (SLOT_SIZE + SLOT_PADDING);
                
                // Hover uses half-open bounds over the 32 px square, so the 4 px gaps between
                // slots belong to no slot.
                boolean isHovered = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                        && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
                
                if (index < displayList.size()) {
                    if (showMissing) {
                        String speciesName = missingSpecies.get(index);
                        renderMissingSlot(graphics, slotX, slotY, speciesName, isHovered, partialTick);
                        if (isHovered) {
                            hoveredMissingSpecies = speciesName;
                        }
                    } else {
                        HomeSnapshotData snapshot = filteredSnapshots.get(index);
                        renderPokemonSlot(graphics, slotX, slotY, snapshot, isHovered, partialTick);
                        if (isHovered) {
                            hoveredSnapshot = snapshot;
                        }
                    }
                } else {
                    drawSlotBackground(graphics, slotX, slotY, COLOR_SLOT_EMPTY, false, false);
                }
            }
        }
    }
    
    /**
     * Sprite zoom per pack: 1 gives 0.7, 2 gives 1.3 and any other value 1.1; the sprite methods
     * scale about the sprite center by this factor.
     */
    private float getSpriteScale() {
        int currentPack = ModConfig.get().getSpritePack();
        return switch (currentPack) {
            case 1 -> 0.7f;
            case 2 -> 1.3f;
            default -> 1.1f;
        };
    }
    
    /**
     * Missing slots use a fixed dark fill and are never drawn as selected; the cross is drawn at Z
     * 100 so it stays above the model or sprite.
     */
    private void renderMissingSlot(GuiGraphics graphics, int x, int y, String speciesName, boolean hovered, float partialTick) {
        int bgColor = 0xFF1A1A2E;
        drawSlotBackground(graphics, x, y, bgColor, false, hovered);
        
        // Names are lowercased and stripped of everything but a to z and 0 to 9 to form asset
        // names, e.g. "Mr. Mime" becomes "mrmime".
        String spriteName = speciesName.toLowerCase().replaceAll("[^a-z0-9]", "");
        
        if (use3DModels()) {
            render3DPokemonModelMissing(graphics, x, y, spriteName, partialTick);
        } else {
            renderMissingPokemonSprite(graphics, x, y, spriteName);
        }
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        matrices.translate(0, 0, 100);
        graphics.drawString(this.font, "§4✗", x + SLOT_SIZE - 10, y + 2, COLOR_RED, false);
        matrices.popPose();
    }
    
    /**
     * Tries each candidate path in order and draws the first one that exists in the loaded
     * resources, or a "?" if none does. The sprite is tinted dark and translucent through
     * setColor, which is reset to white before the pose is popped so later draws are not tinted.
     */
    private void renderMissingPokemonSprite(GuiGraphics graphics, int x, int y, String spriteName) {
        String spritePath = ModConfig.get().getSpritePathPrefix();
        ResourceLocation[] possibleLocations = {
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + "alatia/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("alatia", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + spriteName + "/" + spriteName + ".png")
        };
        
        boolean spriteRendered = false;
        for (ResourceLocation spriteLocation : possibleLocations) {
            try {
                Optional<Resource> resourceOpt = 
                    Minecraft.getInstance().getResourceManager().getResource(spriteLocation);
                
                if (resourceOpt.isPresent()) {
                    int spriteSize = 28;
                    int spriteX = x + 2;
                    int spriteY = y + 2;
                    
                    PoseStack matrices = graphics.pose();
                    matrices.pushPose();
                    
                    // Scaling about the sprite's center keeps it centered in the slot: translate
                    // to the center, scale, translate back. E.g. a scale of 0.7 on the 28 px box
                    // gives about 19.6 px around the same center.
                    float scale = getSpriteScale();
                    if (scale != 1.0f) {
                        float centerX = spriteX + spriteSize / 2.0f;
                        float centerY = spriteY + spriteSize / 2.0f;
                        matrices.translate(centerX, centerY, 0);
                        matrices.scale(scale, scale, 1.0f);
                        matrices.translate(-centerX, -centerY, 0);
                    }
                    
                    // The blit takes the whole texture as 32 × 28 and draws it at that size from x
                    // + 2; the scale set above then resizes it.
                    int textureWidth = spriteSize + 4;
                    int textureHeight = spriteSize;
                    graphics.setColor(0.3f, 0.3f, 0.3f, 0.6f);
                    graphics.blit(spriteLocation, spriteX, spriteY, 0, 0, 
                        textureWidth, spriteSize, textureWidth, textureHeight);
                    graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    matrices.popPose();
                    
                    spriteRendered = true;
                    break;
                }
            } catch (Exception e) {
                // Try next location
            }
        }
        
        if (!spriteRendered) {
            graphics.drawCenteredString(this.font, "§8?", x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT_DIM);
        }
    }
    
    /**
     * Missing species use a "_missing" state key, so they do not share state with owned ones, have
     * their aspects cleared, and get the trailing arguments from buildModelRenderArgsMissing.
     */
    private void render3DPokemonModelMissing(GuiGraphics graphics, int x, int y, String speciesName, float partialTick) {
        try {
            // The species id is the stripped lowercase name under the cobblemon namespace.
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", speciesName);
            
            String stateKey = speciesName + "_missing";
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            
            state.setCurrentAspects(Set.of());
            
            PoseStack matrices = graphics.pose();
            matrices.pushPose();
            
            // The model origin sits 10 px above the slot center, then is scaled 2× and rotated 13°
            // about X and 35° about Y.
            matrices.translate(x + SLOT_SIZE / 2.0, y + SLOT_SIZE / 2.0 - 10, 0);
            
            float modelScale = 2.0f;
            matrices.scale(modelScale, modelScale, 1.0f);
            
            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ(
                (float)Math.toRadians(13),
                (float)Math.toRadians(35),
                0
            );
            
            // The pose is popped on every path before any fallback text is drawn, so a failing
            // invoke still leaves the pose stack balanced.
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                
                Object[] args = buildModelRenderArgsMissing(paramCount, speciesId, matrices, rotation, state, partialTick);
                
                try {
                    drawProfilePokemonMethod.invoke(null, args);
                } finally {
                    matrices.popPose();
                }
            } else {
                matrices.popPose();
                graphics.drawCenteredString(this.font, "§8?", x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT_DIM);
            }
        } catch (Exception e) {
            graphics.drawCenteredString(this.font, "§8?", x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT_DIM);
        }
    }
    
    /**
     * Builds the call arguments by position: six fixed ones, then one more for each parameter
     * beyond six, up to sixteen. It matches buildModelRenderArgs except in positions 11 to 14,
     * which get 0.3, 0.3, 0.3 and 0.6 instead of 1.0. If the reflected method's types do not
     * match, invoke throws and the caller falls back to text.
     */
    private Object[] buildModelRenderArgsMissing(int count, ResourceLocation speciesId, 
                                          PoseStack matrices, Quaternionf rotation, 
                                          FloatingState state, float partialTick) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(partialTick);
        
        // Each check adds the next argument only when the method has that many parameters; e.g. a
        // count of 9 adds 3.5, true and false, for nine in all.
        if (count > 6) args.add(3.5f);
        if (count > 7) args.add(true);
        if (count > 8) args.add(false);
        if (count > 9) args.add(false);
        if (count > 10) args.add(0.3f);
        if (count > 11) args.add(0.3f);
        if (count > 12) args.add(0.3f);
        if (count > 13) args.add(0.6f);
        if (count > 14) args.add(0.0f);
        if (count > 15) args.add(0.0f);
        
        return args.toArray();
    }
    
    /**
     * Draws one stored Pokémon: the fill turns green-tinted when queued for transfer, the outline
     * is emphasized when this exact object is selectedSnapshot, and overlays at Z 100 show either
     * a check mark or the favorite heart, shiny star and a small green square, then gender and
     * level.
     */
    private void renderPokemonSlot(GuiGraphics graphics, int x, int y, HomeSnapshotData snapshot, boolean hovered, float partialTick) {
        // Reference comparison, so an equal but distinct snapshot object is not highlighted.
        boolean isSelected = snapshot == this.selectedSnapshot;
        boolean isSelectedForTransfer = selectedPokemonUuids.contains(snapshot.pokemonUuid());
        
        int bgColor = isSelectedForTransfer ? 0xFF4A6A4A : COLOR_SLOT_AVAILABLE;
        drawSlotBackground(graphics, x, y, bgColor, isSelected, hovered);
        
        String speciesName = snapshot.speciesName().toLowerCase().replaceAll("[^a-z0-9]", "");
        
        if (use3DModels()) {
            render3DPokemonModel(graphics, x, y, speciesName, snapshot.isShiny(), partialTick);
        } else {
            renderPokemonSprite(graphics, x, y, snapshot, speciesName);
        }
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        matrices.translate(0, 0, 100);
        
        if (isSelectedForTransfer) {
            graphics.drawString(this.font, "§a✓", x + SLOT_SIZE - 10, y + 2, COLOR_GREEN, false);
        } else {
            if (FavoritesManager.isFavorite(snapshot.pokemonUuid())) {
                graphics.drawString(this.font, "§c♥", x + 2, y + 2, COLOR_RED, false);
            }
            
            if (snapshot.isShiny()) {
                // The star moves 10 px right when a heart already takes the corner.
                int starX = FavoritesManager.isFavorite(snapshot.pokemonUuid()) ? x + 12 : x + 2;
                graphics.drawString(this.font, "§e★", starX, y + 2, COLOR_YELLOW, false);
            }
            
            graphics.fill(x + SLOT_SIZE - 6, y + 2, x + SLOT_SIZE - 2, y + 6, COLOR_GREEN);
        }
        
        // Gender strings other than MALE and FEMALE show no symbol.
        String genderSymbol = switch (snapshot.gender()) {
            case "MALE" -> "§b♂";
            case "FEMALE" -> "§d♀";
            default -> "";
        };
        if (!genderSymbol.isEmpty()) {
            matrices.pushPose();
            float genderScale = 0.75f;
            matrices.scale(genderScale, genderScale, 1.0f);
            // The gender mark is drawn at 0.75 scale near the bottom-left, with coordinates
            // divided by the scale for the scaled pose.
            int genderX = (int) ((x + 3) / genderScale);
            int genderY = (int) ((y + SLOT_SIZE - 6) / genderScale);
            graphics.drawString(this.font, genderSymbol, genderX, genderY, 0xFFFFFFFF, true);
            matrices.popPose();
        }
        
        String lvlPrefix = Component.translatable("gui.cobblemon_home.level_prefix").getString();
        String lvlText = lvlPrefix + snapshot.level();
        // Level badge: text scaled by 0.7 on a backdrop with a 1 px margin in the bottom-right
        // corner. E.g. text 20 px wide gives (int)14 + 2 = 16 px of width, and (int)(9 × 0.7) + 2
        // = 8 px of height.
        float scale = 0.7f;
        int lvlWidth = (int)(font.width(lvlText) * scale);
        int lvlHeight = (int)(9 * scale);
        int backdropHeight = lvlHeight + 2;
        int backdropWidth = lvlWidth + 2;
        graphics.fill(x + SLOT_SIZE - backdropWidth, y + SLOT_SIZE - backdropHeight,
                      x + SLOT_SIZE, y + SLOT_SIZE,
                      0xAA000000);
        matrices.pushPose();
        matrices.scale(scale, scale, 1.0f);
        int scaledX = (int)((x + SLOT_SIZE - backdropWidth + 1) / scale);
        int scaledY = (int)((y + SLOT_SIZE - backdropHeight + 1) / scale);
        graphics.drawString(this.font, lvlText, scaledX, scaledY, COLOR_TEXT, false);
        matrices.popPose();
        
        // This pop matches the push before the Z 100 translate. The inner gender and level pushes
        // are each popped on their own.
        matrices.popPose();
    }
    
    /**
     * Used when no sprite is found: names longer than 8 characters wrap at exactly 8, e.g.
     * "Charizard" becomes "Charizar" over "d"; shorter ones are drawn centered on one line.
     */
    private void drawSpeciesNameFallback(GuiGraphics graphics, int x, int y, HomeSnapshotData snapshot) {
        String speciesName = snapshot.speciesName();
        int textColor = COLOR_GREEN;
        
        if (speciesName.length() > 8) {
            String line1 = speciesName.substring(0, Math.min(8, speciesName.length()));
            String line2 = speciesName.length() > 8 ? speciesName.substring(8) : "";
            graphics.drawCenteredString(this.font, line1, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 8, textColor);
            if (!line2.isEmpty()) {
                graphics.drawCenteredString(this.font, line2, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 + 2, textColor);
            }
        } else {
            graphics.drawCenteredString(this.font, speciesName, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, textColor);
        }
    }
    
    /**
     * Shiny Pokémon look for "_shiny" assets first; the last three entries are non-shiny fallbacks
     * used only for shinies and are null otherwise, which the loop skips. If every path fails, the
     * species name is drawn as text.
     */
    private void renderPokemonSprite(GuiGraphics graphics, int x, int y, HomeSnapshotData snapshot, String speciesName) {
        String spriteName = snapshot.isShiny() ? speciesName + "_shiny" : speciesName;
        String spritePath = ModConfig.get().getSpritePathPrefix();
        ResourceLocation[] possibleLocations = {
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + "alatia/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("alatia", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", "textures/pokemon/alatia/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("alatia", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + speciesName + "/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", "textures/pokemon/" + speciesName + "/" + spriteName + ".png"),
            snapshot.isShiny() ? ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + speciesName + ".png") : null,
            snapshot.isShiny() ? ResourceLocation.fromNamespaceAndPath("cobblemon", spritePath + speciesName + ".png") : null,
            snapshot.isShiny() ? ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + speciesName + "/" + speciesName + ".png") : null
        };
        
        boolean spriteRendered = false;
        // The first location the resource manager reports as present wins; an exception from one
        // location only moves the loop on to the next.
        for (ResourceLocation location : possibleLocations) {
            if (location == null) continue;
            try {
                Optional<Resource> resourceOpt = 
                    Minecraft.getInstance().getResourceManager().getResource(location);
                
                if (resourceOpt.isPresent()) {
                    int spriteSize = 28;
                    int textureWidth = spriteSize + 4;
                    int textureHeight = spriteSize;
                    PoseStack matrices = graphics.pose();
                    matrices.pushPose();
                    
                    float scale = getSpriteScale();
                    if (scale != 1.0f) {
                        float centerX = x + 2 + spriteSize / 2.0f;
                        float centerY = y + 2 + spriteSize / 2.0f;
                        matrices.translate(centerX, centerY, 0);
                        matrices.scale(scale, scale, 1.0f);
                        matrices.translate(-centerX, -centerY, 0);
                    }
                    
                    graphics.blit(location, x + 2, y + 2, 0, 0,
                        textureWidth, spriteSize, textureWidth, textureHeight);
                    matrices.popPose();
                    
                    spriteRendered = true;
                    break;
                }
            } catch (Exception e) {
                // Try next location
            }
        }
        
        if (!spriteRendered) {
            drawSpeciesNameFallback(graphics, x, y, snapshot);
        }
    }
    
    /**
     * Grid models: the state key adds "_shiny" so shiny and normal forms keep separate states, and
     * the aspects are set on every draw before the state is used.
     */
    private void render3DPokemonModel(GuiGraphics graphics, int x, int y, String speciesName, boolean isShiny, float partialTick) {
        try {
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", speciesName);
            
            String stateKey = speciesName + (isShiny ? "_shiny" : "");
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            
            Set<String> aspects = isShiny ? Set.of("shiny") : Set.of();
            state.setCurrentAspects(aspects);
            
            PoseStack matrices = graphics.pose();
            matrices.pushPose();
            
            matrices.translate(x + SLOT_SIZE / 2.0, y + SLOT_SIZE / 2.0 - 10, 0);
            
            float modelScale = 2.0f;
            matrices.scale(modelScale, modelScale, 1.0f);
            
            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ(
                (float)Math.toRadians(13),
                (float)Math.toRadians(35),
                0
            );
            
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick);
                
                // The pose is popped here even when invoke throws, and before the fallback text
                // below.
                try {
                    drawProfilePokemonMethod.invoke(null, args);
                } finally {
                    matrices.popPose();
                }
            } else {
                // Without the reflected method, the slot shows the first letter of the stripped
                // name in upper case, or "?" when the name is empty.
                String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
                matrices.popPose();
                graphics.drawCenteredString(this.font, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, TEXT_PRIMARY);
            }
        } catch (Exception e) {
            String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
            graphics.drawCenteredString(this.font, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, TEXT_PRIMARY);
        }
    }
    
    /**
     * Same positional layout as buildModelRenderArgsMissing, with 1.0 in positions 11 to 14;
     * shared by grid and party models.
     */
    private Object[] buildModelRenderArgs(int count, ResourceLocation speciesId, 
                                          PoseStack matrices, Quaternionf rotation, 
                                          FloatingState state, float partialTick) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(matrices);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(state);
        args.add(partialTick);
        
        if (count > 6) args.add(3.5f);
        if (count > 7) args.add(true);
        if (count > 8) args.add(false);
        if (count > 9) args.add(false);
        if (count > 10) args.add(1.0f);
        if (count > 11) args.add(1.0f);
        if (count > 12) args.add(1.0f);
        if (count > 13) args.add(1.0f);
        if (count > 14) args.add(0.0f);
        if (count > 15) args.add(0.0f);
        
        return args.toArray();
    }
    
    /**
     * Like the grid sprite lookup with fewer candidates, and a single non-shiny fallback for
     * shinies. If nothing loads, up to the first 5 characters of the species name are drawn, e.g.
     * "Bulbasaur" becomes "Bulba".
     */
    private void renderPartyPokemonSprite(GuiGraphics graphics, int slotX, int slotY, PartyPokemonData pokemon, String speciesName) {
        String spriteName = pokemon.isShiny() ? speciesName + "_shiny" : speciesName;
        String spritePath = ModConfig.get().getSpritePathPrefix();
        ResourceLocation[] possibleLocations = {
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", spritePath + "alatia/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("alatia", spritePath + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon_home", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + spriteName + ".png"),
            ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + speciesName + "/" + spriteName + ".png"),
            pokemon.isShiny() ? ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/pokemon/" + speciesName + "/" + speciesName + ".png") : null
        };
        
        boolean spriteRendered = false;
        for (ResourceLocation location : possibleLocations) {
            if (location == null) continue;
            try {
                Optional<Resource> resourceOpt = 
                    Minecraft.getInstance().getResourceManager().getResource(location);
                
                if (resourceOpt.isPresent()) {
                    int spriteSize = 28;
                    int spriteX = slotX + 2;
                    int spriteY = slotY + 2;
                    
                    PoseStack matrices = graphics.pose();
                    matrices.pushPose();
                    
                    float scale = getSpriteScale();
                    if (scale != 1.0f) {
                        float centerX = spriteX + spriteSize / 2.0f;
                        float centerY = spriteY + spriteSize / 2.0f;
                        matrices.translate(centerX, centerY, 0);
                        matrices.scale(scale, scale, 1.0f);
                        matrices.translate(-centerX, -centerY, 0);
                    }
                    
                    int textureWidth = spriteSize + 4;
                    int textureHeight = spriteSize;
                    graphics.blit(location, spriteX, spriteY, 0, 0, 
                        textureWidth, spriteSize, textureWidth, textureHeight);
                    
                    matrices.popPose();
                    spriteRendered = true;
                    break;
                }
            } catch (Exception e) {
                // Try next location
            }
        }
        
        if (!spriteRendered) {
            String shortName = pokemon.speciesName();
            if (shortName.length() > 5) {
                shortName = shortName.substring(0, 5);
            }
            graphics.drawCenteredString(this.font, shortName, slotX + SLOT_SIZE / 2, slotY + SLOT_SIZE / 2 - 4, COLOR_TEXT);
        }
    }
    
    /**
     * Party variant: "_party" in the state key keeps it apart from the grid's state for the same
     * species, and the model is scaled 1.8 instead of 2.0.
     */
    private void render3DPokemonModelParty(GuiGraphics graphics, int slotX, int slotY, String speciesName, boolean isShiny, float partialTick) {
        try {
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", speciesName);
            
            String stateKey = speciesName + (isShiny ? "_shiny" : "") + "_party";
            FloatingState state = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            
            Set<String> aspects = isShiny ? Set.of("shiny") : Set.of();
            state.setCurrentAspects(aspects);
            
            PoseStack matrices = graphics.pose();
            matrices.pushPose();
            matrices.translate(slotX + SLOT_SIZE / 2.0, slotY + SLOT_SIZE / 2.0 - 10, 0);
            
            float modelScale = 1.8f;
            matrices.scale(modelScale, modelScale, 1.0f);
            
            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ(
                (float)Math.toRadians(13),
                (float)Math.toRadians(35),
                0
            );
            
            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                
                Object[] args = buildModelRenderArgs(paramCount, speciesId, matrices, rotation, state, partialTick);
                
                try {
                    drawProfilePokemonMethod.invoke(null, args);
                } finally {
                    matrices.popPose();
                }
            } else {
                String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
                matrices.popPose();
                graphics.drawCenteredString(this.font, initial, slotX + SLOT_SIZE / 2, slotY + SLOT_SIZE / 2 - 4, TEXT_PRIMARY);
            }
        } catch (Exception e) {
            String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
            graphics.drawCenteredString(this.font, initial, slotX + SLOT_SIZE / 2, slotY + SLOT_SIZE / 2 - 4, TEXT_PRIMARY);
        }
    }
    
    /**
     * Layers, back to front: an optional translucent selection halo 2 px out, a 1 px border, the
     * fill (lightened by 25 when hovered, replaced by COLOR_SLOT_SELECTED when selected), bevel
     * lines, and corner brackets when hovered or selected.
     */
    private void drawSlotBackground(GuiGraphics graphics, int x, int y, int color, boolean selected, boolean hovered) {
        if (selected) {
            // The halo uses alpha 100 of 255 so the panel behind it stays visible.
            graphics.fill(x - 2, y - 2, x + SLOT_SIZE + 2, y + SLOT_SIZE + 2, color(60, 100, 180, 100));
        }
        
        int borderColor = selected ? ACCENT_COLOR : (hovered ? BORDER_HIGHLIGHT : BORDER_COLOR);
        
        graphics.fill(x - 1, y - 1, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, borderColor);
        
        int fillColor = hovered ? lighten(color, 25) : color;
        if (selected) {
            fillColor = COLOR_SLOT_SELECTED;
        }
        
        graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, fillColor);
        
        // Top and left edges are 30 and 25 lighter, bottom and right 30 and 25 darker, for a
        // raised tile.
        graphics.fill(x, y, x + SLOT_SIZE - 1, y + 1, lighten(fillColor, 30));
        graphics.fill(x, y, x + 1, y + SLOT_SIZE - 1, lighten(fillColor, 25));
        
        graphics.fill(x + 1, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, darken(fillColor, 30));
        graphics.fill(x + SLOT_SIZE - 1, y + 1, x + SLOT_SIZE, y + SLOT_SIZE, darken(fillColor, 25));
        
        // Each corner gets a small L of two strips in the accent color, drawn over the border.
        if (hovered || selected) {
            int accentColor = selected ? ACCENT_COLOR : BORDER_HIGHLIGHT;
            graphics.fill(x - 1, y - 1, x + 3, y, accentColor);
            graphics.fill(x - 1, y - 1, x, y + 3, accentColor);
            
            graphics.fill(x + SLOT_SIZE - 2, y - 1, x + SLOT_SIZE + 1, y, accentColor);
            graphics.fill(x + SLOT_SIZE, y - 1, x + SLOT_SIZE + 1, y + 3, accentColor);
            
            graphics.fill(x - 1, y + SLOT_SIZE, x + 3, y + SLOT_SIZE + 1, accentColor);
            graphics.fill(x - 1, y + SLOT_SIZE - 2, x, y + SLOT_SIZE + 1, accentColor);
            
            graphics.fill(x + SLOT_SIZE - 2, y + SLOT_SIZE, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, accentColor);
            graphics.fill(x + SLOT_SIZE, y + SLOT_SIZE - 2, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, accentColor);
        }
    }
    
    /**
     * Side panel for selectedSnapshot: name with a star for shinies, a species line only when a
     * nickname is set, the level, and the origin world cut to 12 characters plus "...", e.g.
     * "MyVeryLongWorld" becomes "MyVeryLongWo...". With no selection it shows a two-line prompt.
     */
    private void renderInfoPanel(GuiGraphics graphics, int x, int y) {
        int panelWidth = 75;
        int panelHeight = BOX_HEIGHT + 26;
        
        drawPanel(graphics, x, y, panelWidth, panelHeight, COLOR_BG_PANEL);
        
        if (selectedSnapshot != null) {
            int textY = y + 8;
            
            String name = selectedSnapshot.getDisplayName();
            if (selectedSnapshot.isShiny()) {
                name = "§e★ §r" + name;
            }
            graphics.drawString(this.font, name, x + 6, textY, COLOR_TEXT, false);
            textY += 12;
            
            if (selectedSnapshot.nickname() != null) {
                graphics.drawString(this.font, "§7" + selectedSnapshot.speciesName(), x + 6, textY, COLOR_TEXT_DIM, false);
                textY += 12;
            }
            
            String lvlPrefix = Component.translatable("gui.cobblemon_home.level_prefix").getString();
            graphics.drawString(this.font, lvlPrefix + " " + selectedSnapshot.level(), x + 6, textY, COLOR_TEXT, false);
            textY += 16;
            
            graphics.drawString(this.font, "§7Origin:", x + 6, textY, COLOR_TEXT_DIM, false);
            textY += 10;
            String worldName = selectedSnapshot.originWorldName();
            if (worldName.length() > 12) {
                worldName = worldName.substring(0, 12) + "...";
            }
            graphics.drawString(this.font, "§f" + worldName, x + 6, textY, COLOR_TEXT, false);
        } else {
            graphics.drawString(this.font, "§7Select a", x + 6, y + panelHeight / 2 - 10, COLOR_TEXT_DIM, false);
            graphics.drawString(this.font, "§7Pokémon", x + 6, y + panelHeight / 2 + 2, COLOR_TEXT_DIM, false);
        }
    }
    
    /**
     * Builds lines for the hovered snapshot: name with shiny star and gender, level, held item,
     * nature and ability, IV and EV blocks only when their totals exceed 0, and origin. Empty
     * strings act as spacer rows in renderFancyTooltip.
     */
    private void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSnapshot == null) return;
        
        String name = hoveredSnapshot.getDisplayName();
        String genderSymbol = switch (hoveredSnapshot.gender()) {
            case "MALE" -> " §b♂";
            case "FEMALE" -> " §d♀";
            default -> "";
        };
        
        List<String> lines = new ArrayList<>();
        lines.add((hoveredSnapshot.isShiny() ? "§e★ §f" : "§f") + name + genderSymbol);
        lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.level").getString() + " §f" + hoveredSnapshot.level());
        
        String heldItem = hoveredSnapshot.heldItem();
        if (heldItem != null && !heldItem.isEmpty()) {
            String translatedItem = translateItemName(heldItem);
            lines.add("§e" + Component.translatable("gui.cobblemon_home.tooltip.held_item").getString() + ": §f" + translatedItem);
        }
        
        lines.add("");
        
        String nature = hoveredSnapshot.nature();
        String ability = hoveredSnapshot.ability();
        
        // Nature and ability use Cobblemon translation keys; when the lookup returns the key
        // unchanged, the raw value is title-cased instead, e.g. "quick_feet" becomes "Quick Feet".
        if (nature != null && !nature.equals("Unknown") && !nature.isEmpty()) {
            String natureKey = "cobblemon.nature." + nature.toLowerCase();
            String translatedNature = Component.translatable(natureKey).getString();
            if (translatedNature.equals(natureKey)) {
                translatedNature = capitalize(nature);
            }
            lines.add("§9" + Component.translatable("gui.cobblemon_home.tooltip.nature").getString() + ": §f" + translatedNature);
        }
        if (ability != null && !ability.equals("Unknown") && !ability.isEmpty()) {
            String abilityKey = "cobblemon.ability." + ability.toLowerCase();
            String translatedAbility = Component.translatable(abilityKey).getString();
            if (translatedAbility.equals(abilityKey)) {
                translatedAbility = capitalize(ability);
            }
            lines.add("§d" + Component.translatable("gui.cobblemon_home.tooltip.ability").getString() + ": §f" + translatedAbility);
        }
        
        // IV lines are colored against a max of 31 and EV lines against 252 through colorStat; a
        // zero total hides the whole block.
        int totalIvs = hoveredSnapshot.getTotalIvs();
        if (totalIvs > 0) {
            lines.add("");
            lines.add("§6" + Component.translatable("gui.cobblemon_home.tooltip.ivs").getString() + " §7(" + totalIvs + "/186)");
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.hp").getString() + ": " + colorStat(hoveredSnapshot.ivHp(), 31));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.atk").getString() + ": " + colorStat(hoveredSnapshot.ivAtk(), 31));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.def").getString() + ": " + colorStat(hoveredSnapshot.ivDef(), 31));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.spatk").getString() + ": " + colorStat(hoveredSnapshot.ivSpAtk(), 31));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.spdef").getString() + ": " + colorStat(hoveredSnapshot.ivSpDef(), 31));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.speed").getString() + ": " + colorStat(hoveredSnapshot.ivSpeed(), 31));
        }
        
        int totalEvs = hoveredSnapshot.getTotalEvs();
        if (totalEvs > 0) {
            lines.add("");
            lines.add("§a" + Component.translatable("gui.cobblemon_home.tooltip.evs").getString() + " §7(" + totalEvs + "/510)");
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.hp").getString() + ": " + colorStat(hoveredSnapshot.evHp(), 252));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.atk").getString() + ": " + colorStat(hoveredSnapshot.evAtk(), 252));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.def").getString() + ": " + colorStat(hoveredSnapshot.evDef(), 252));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.spatk").getString() + ": " + colorStat(hoveredSnapshot.evSpAtk(), 252));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.spdef").getString() + ": " + colorStat(hoveredSnapshot.evSpDef(), 252));
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.speed").getString() + ": " + colorStat(hoveredSnapshot.evSpeed(), 252));
        }
        
        String origin = hoveredSnapshot.originWorldName();
        if (origin != null && !origin.isEmpty()) {
            lines.add("");
            lines.add("§7" + Component.translatable("gui.cobblemon_home.tooltip.origin").getString() + ": §f" + origin);
        }
        
        renderFancyTooltip(graphics, lines, mouseX + 12, mouseY - 12);
    }
    
    /**
     * Returns the value prefixed with a color code: for max 31, at least 31 is green, at least 25
     * yellow, at least 15 white, else red; any other max uses at least 252 green, above 0 white,
     * and otherwise a gray "0". E.g. 27 with max 31 gives "§e27".
     */
    private String colorStat(int value, int max) {
        if (max == 31) {
            if (value >= 31) return "§a" + value;
            if (value >= 25) return "§e" + value;
            if (value >= 15) return "§f" + value;
            return "§c" + value;
        } else {
            if (value >= 252) return "§a" + value;
            if (value > 0) return "§f" + value;
            return "§80";
        }
    }
    
    /**
     * Draws at Z 400 with the same sizing and clamping as the missing-species tooltip, but reads
     * hoveredSnapshot for its border pair, chosen by favorite first, then shiny, then default. It
     * must only run while hoveredSnapshot is non-null, which renderTooltip checks.
     */
    private void renderFancyTooltip(GuiGraphics graphics, List<String> lines, int x, int y) {
        if (lines.isEmpty()) return;
        
        PoseStack matrices = graphics.pose();
        matrices.pushPose();
        matrices.translate(0, 0, 400);
        
        int maxWidth = 0;
        for (String line : lines) {
            int lineWidth = font.width(line.replaceAll("§.", ""));
            if (lineWidth > maxWidth) maxWidth = lineWidth;
        }
        
        int padding = 6;
        int lineHeight = 11;
        int tooltipWidth = maxWidth + padding * 2;
        int tooltipHeight = lines.size() * lineHeight + padding * 2 - 2;
        
        if (x + tooltipWidth > width) x = width - tooltipWidth - 4;
        if (y + tooltipHeight > height) y = height - tooltipHeight - 4;
        if (x < 4) x = 4;
        if (y < 4) y = 4;
        
        int bgColor = 0xE8101020;
        boolean isFavorite = FavoritesManager.isFavorite(hoveredSnapshot.pokemonUuid());
        int borderTop, borderBottom;
        if (isFavorite) {
            borderTop = 0xFFFF5555;
            borderBottom = 0xFFCC3333;
        } else if (hoveredSnapshot.isShiny()) {
            borderTop = 0xFFFFD700;
            borderBottom = 0xFFFF8C00;
        } else {
            borderTop = 0xFF5090FF;
            borderBottom = 0xFF3060C0;
        }
        int borderSide = 0xFF404080;
        
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, bgColor);
        
        graphics.fill(x - 1, y - 1, x + tooltipWidth + 1, y, borderTop);
        graphics.fill(x - 1, y + tooltipHeight, x + tooltipWidth + 1, y + tooltipHeight + 1, borderBottom);
        graphics.fill(x - 1, y, x, y + tooltipHeight, borderSide);
        graphics.fill(x + tooltipWidth, y, x + tooltipWidth + 1, y + tooltipHeight, borderSide);
        // Small squares at each corner thicken the corners in the top and bottom border colors.
        graphics.fill(x - 1, y - 1, x + 2, y + 2, borderTop);
        graphics.fill(x + tooltipWidth - 1, y - 1, x + tooltipWidth + 1, y + 2, borderTop);
        graphics.fill(x - 1, y + tooltipHeight - 1, x + 2, y + tooltipHeight + 1, borderBottom);
        graphics.fill(x + tooltipWidth - 1, y + tooltipHeight - 1, x + tooltipWidth + 1, y + tooltipHeight + 1, borderBottom);
        
        int innerHighlight = 0x30FFFFFF;
        graphics.fill(x, y, x + tooltipWidth, y + 1, innerHighlight);
        
        int textY = y + padding;
        for (String line : lines) {
            // Empty lines are not drawn but still advance 11 px, leaving a blank gap.
            if (!line.isEmpty()) {
                graphics.drawString(this.font, line, x + padding, textY, 0xFFFFFF, false);
            }
            textY += lineHeight;
        }
        
        matrices.popPose();
    }
    
    /**
     * Turns underscores into spaces, splits on spaces and title-cases each non-empty word, so
     * repeated separators collapse into one space: "SPEED_boost" becomes "Speed Boost". Null and
     * empty input come back unchanged.
     */
    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        String[] words = str.replace("_", " ").split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                if (result.length() > 0) result.append(" ");
                result.append(word.substring(0, 1).toUpperCase())
                      .append(word.substring(1).toLowerCase());
            }
        }
        return result.toString();
    }
    
    /**
     * Splits only on underscores and title-cases each part; empty parts from a double underscore
     * are dropped, so "deep__dark" becomes "Deep Dark".
     */
    private String formatBiomeName(String name) {
        String[] words = name.split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                if (result.length() > 0) result.append(" ");
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    result.append(word.substring(1).toLowerCase());
                }
            }
        }
        return result.toString();
    }
    
    /**
     * Resolves a registry id to the item's display name; if parsing throws or the id resolves to
     * AIR, it falls back to the part after the colon, title-cased, e.g. "cobblemon:oran_berry"
     * becomes "Oran Berry".
     */
    private String translateItemName(String registryName) {
        if (registryName == null || registryName.isEmpty()) return "";
        
        try {
            ResourceLocation itemId = ResourceLocation.parse(registryName);
            Item item = BuiltInRegistries.ITEM.get(itemId);
            
            if (item != null && item != Items.AIR) {
                return item.getDefaultInstance().getHoverName().getString();
            }
        } catch (Exception e) {
        }
        
        String path = registryName.contains(":") ? registryName.split(":")[1] : registryName;
        return capitalize(path);
    }
    
    /**
     * Party column: a labeled green panel with six slots in 3 rows of 2, then the two deposit
     * buttons. Slot i sits at row i / 2 and column i % 2, e.g. i = 3 is row 1, column 1; each slot
     * searches partyPokemon for that slotIndex, so a gap shows the number i + 1 in an empty slot.
     */
    private void renderPartySlots(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, float partialTick) {
        int panelWidth = 76;
        int panelHeight = 188;
        drawPartySectionPanel(graphics, x - 4, y - 4, panelWidth, panelHeight);
        
        graphics.fill(x, y + 2, x + 2, y + 10, ACCENT_SECONDARY);
        graphics.drawString(this.font, Component.translatable("gui.cobblemon_home.your_party").getString(), x + 6, y + 2, TEXT_PRIMARY, false);
        // The slots start 18 px below the label line.
        y += 18;
        
        hoveredPartyPokemon = null;
        
        for (int i = 0; i < 6; i++) {
            int row = i / 2;
            int col = i % 2;
            int slotX = x + col * (SLOT_SIZE + SLOT_PADDING);
            int slotY = y + row * (SLOT_SIZE + SLOT_PADDING);
            
            boolean isHovered = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
            
            PartyPokemonData pokemon = null;
            for (PartyPokemonData p : partyPokemon) {
                if (p.slotIndex() == i) {
                    pokemon = p;
                    break;
                }
            }
            
            int slotColor = pokemon != null ? COLOR_SLOT_AVAILABLE : COLOR_SLOT_EMPTY;
            
            // Only occupied slots count as hovered, so a click on an empty party slot does not
            // trigger a deposit in mouseClicked.
            if (isHovered && pokemon != null) {
                hoveredPartyPokemon = pokemon;
            }
            
            drawSlotBackground(graphics, slotX, slotY, slotColor, false, isHovered && pokemon != null);
            
            if (pokemon != null) {
                String speciesName = pokemon.speciesName().toLowerCase().replaceAll("[^a-z0-9]", "");
                
                if (use3DModels()) {
                    render3DPokemonModelParty(graphics, slotX, slotY, speciesName, pokemon.isShiny(), partialTick);
                } else {
                    renderPartyPokemonSprite(graphics, slotX, slotY, pokemon, speciesName);
                }
                
                // Overlays go to Z 100 above the sprite or model; this outer push is popped at the
                // end of the branch after the gender and level pushes have closed.
                PoseStack matrices = graphics.pose();
                matrices.pushPose();
                matrices.translate(0, 0, 100);
                
                if (pokemon.isShiny()) {
                    graphics.drawString(this.font, "§e★", slotX + 2, slotY + 2, 0xFFFFFFFF, true);
                }
                
                String genderSymbol = switch (pokemon.gender()) {
                    case "MALE" -> "§b♂";
                    case "FEMALE" -> "§d♀";
                    default -> "";
                };
                if (!genderSymbol.isEmpty()) {
                    matrices.pushPose();
                    float genderScale = 0.75f;
                    matrices.scale(genderScale, genderScale, 1.0f);
                    int genderX = (int) ((slotX + 3) / genderScale);
                    int genderY = (int) ((slotY + SLOT_SIZE - 6) / genderScale);
                    graphics.drawString(this.font, genderSymbol, genderX, genderY, 0xFFFFFFFF, true);
                    matrices.popPose();
                }
                
                String lvlPrefix = Component.translatable("gui.cobblemon_home.level_prefix").getString();
                String levelText = lvlPrefix + pokemon.level();
                float scale = 0.7f;
                int levelWidth = (int)(font.width(levelText) * scale);
                int levelHeight = (int)(9 * scale);
                int backdropHeight = levelHeight + 2;
                int backdropWidth = levelWidth + 2;
                graphics.fill(slotX + SLOT_SIZE - backdropWidth, slotY + SLOT_SIZE - backdropHeight,
                              slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xAA000000);
                matrices.pushPose();
                matrices.scale(scale, scale, 1.0f);
                int scaledX = (int)((slotX + SLOT_SIZE - backdropWidth + 1) / scale);
                int scaledY = (int)((slotY + SLOT_SIZE - backdropHeight + 1) / scale);
                graphics.drawString(this.font, levelText, scaledX, scaledY, COLOR_TEXT, false);
                matrices.popPose();
                matrices.popPose();
            } else {
                graphics.drawString(this.font, "§8" + (i + 1), slotX + 12, slotY + 12, TEXT_DIM, false);
            }
        }
        
        // Just below the three slot rows: y + 3 × 36 + 4 = y + 112.
        int depositBtnY = y + (3 * (SLOT_SIZE + SLOT_PADDING)) + SLOT_PADDING;
        // Deposit-all is disabled with an empty party, and mouseClicked checks the
        // same condition.
        boolean hasPartyPokemon = !partyPokemon.isEmpty();
        depositAllBtnHovered = drawCustomButton(graphics, x, depositBtnY, SLOT_SIZE * 2 + SLOT_PADDING, 16,
            Component.translatable("gui.cobblemon_home.deposit_all").getString(),
            mouseX, mouseY, hasPartyPokemon, false);
        
        // The second button sits 20 px lower, a 16 px height plus a 4 px gap; both span two slots
        // and their gap, 68 px.
        int depositPCBtnY = depositBtnY + 16 + 4;
        depositAllPCBtnHovered = drawCustomButton(graphics, x, depositPCBtnY, SLOT_SIZE * 2 + SLOT_PADDING, 16,
            Component.translatable("gui.cobblemon_home.deposit_all_pc").getString(),
            mouseX, mouseY, true, false);
    }
    
    /**
     * Fills the rectangle and outlines it with COLOR_BORDER; renderInfoPanel uses it for its
     * background.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + height, color);
        graphics.renderOutline(x, y, width, height, COLOR_BORDER);
    }
    
    /**
     * Adds the amount to each RGB channel, capped at 255, keeping alpha; e.g. lighten(0xFF232850,
     * 15) gives 0xFF32375F.
     */
    private int lighten(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, ((color >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((color >> 8) & 0xFF) + amount);
        int b = Math.min(255, (color & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Subtracts the amount from each RGB channel, floored at 0, keeping alpha; e.g. a channel of
     * 20 darkened by 30 becomes 0.
     */
    private int darken(int color, int amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    /**
     * Click order sets priority: an open dialog takes every left click, then the search box, then
     * the buttons, then party slots, then grid slots, and a right click on a snapshot toggles its
     * favorite. Everything reads hover state from the last render, so clicks only act on what was
     * drawn.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (showDepositPCConfirmation && button == 0) {
            if (confirmBtnHovered) {
                playClickSound();
                showDepositPCConfirmation = false;
                // The deposit-all-PC request is only sent after this confirmation step. The button
                // Deposit All PC only opens the dialog.
                RequestDepositAllPCPacket.send();
                return true;
            }
            if (cancelBtnHovered) {
                playClickSound();
                showDepositPCConfirmation = false;
                return true;
            }
            
            // Same geometry as renderDepositPCConfirmationDialog; a left click outside the dialog
            // closes it, while one inside that misses both buttons is consumed without effect.
            int dialogWidth = 220;
            int dialogHeight = 90;
            int dialogX = (this.width - dialogWidth) / 2;
            int dialogY = (this.height - dialogHeight) / 2;
            if (mouseX < dialogX || mouseX > dialogX + dialogWidth || mouseY < dialogY || mouseY > dialogY + dialogHeight) {
                playClickSound();
                showDepositPCConfirmation = false;
                return true;
            }
            return true;
        }
        
        // The box's own hit test decides focus; a click on it is consumed before any button is
        // considered.
        if (searchBox != null) {
            boolean clickedSearchBox = searchBox.mouseClicked(mouseX, mouseY, button);
            if (clickedSearchBox) {
                setFocused(searchBox);
                return true;
            }
        }
        
        if (button == 0) {
            if (shinyBtnHovered) {
                playClickSound();
                showOnlyShiny = !showOnlyShiny;
                applyFilters();
                return true;
            }
            if (favBtnHovered) {
                playClickSound();
                showOnlyFavorites = !showOnlyFavorites;
                applyFilters();
                return true;
            }
            if (sortBtnHovered) {
                playClickSound();
                // Cycles the active view's mode, 0 to 5 in missing view and 0 to 4 otherwise;
                // applyFilters then re-sorts and resets to the first page.
                if (showMissing) {
                    missingSortMode = (missingSortMode + 1) % 6;
                } else {
                    sortMode = (sortMode + 1) % 5;
                }
                applyFilters();
                return true;
            }
            if (missingBtnHovered) {
                playClickSound();
                showMissing = !showMissing;
                applyFilters();
                return true;
            }
            // Sprite packs and 3D models exclude each other: picking a pack turns models off, and
            // turning models on resets the pack to 0. Each change is saved at once.
            if (sprite3DBtnHovered) {
                playClickSound();
                int current = ModConfig.get().getSpritePack();
                // Clicking the active pack again returns to pack 0.
                ModConfig.get().setSpritePack(current == 1 ? 0 : 1);
                if (ModConfig.get().getUse3DModels()) ModConfig.get().setUse3DModels(false);
                ModConfig.save();
                return true;
            }
            if (spritePixelBtnHovered) {
                playClickSound();
                int current = ModConfig.get().getSpritePack();
                ModConfig.get().setSpritePack(current == 2 ? 0 : 2);
                if (ModConfig.get().getUse3DModels()) ModConfig.get().setUse3DModels(false);
                ModConfig.save();
                return true;
            }
            if (modelToggleBtnHovered) {
                playClickSound();
                ModConfig.get().setUse3DModels(!ModConfig.get().getUse3DModels());
                if (ModConfig.get().getUse3DModels() && ModConfig.get().getSpritePack() != 0) {
                    ModConfig.get().setSpritePack(0);
                }
                ModConfig.save();
                return true;
            }
            if (prevBtnHovered) {
                playClickSound();
                prevPage();
                return true;
            }
            if (nextBtnHovered) {
                playClickSound();
                nextPage();
                return true;
            }
            if (closeBtnHovered) {
                playClickSound();
                onClose();
                return true;
            }
            boolean isSingleplayer = Minecraft.getInstance().isSingleplayer();
            boolean buttonsEnabled = ModConfig.isAllowCrossWorldTransfers() && !isSingleplayer;
            // Turning selection mode off discards queued UUIDs, so they never carry into a later
            // selection.
            if (selectBtnHovered && buttonsEnabled) {
                playClickSound();
                selectionMode = !selectionMode;
                if (!selectionMode) {
                    selectedPokemonUuids.clear();
                }
                return true;
            }
            // Sends a copy of the queued UUIDs, then clears the set and leaves selection mode;
            // with nothing queued, this branch is skipped.
            if (transferBtnHovered && buttonsEnabled && !selectedPokemonUuids.isEmpty()) {
                playClickSound();
                ClientPacketHandler.sendToServer(
                    new RequestTransferToLocalPacket(new ArrayList<>(selectedPokemonUuids))
                );
                selectedPokemonUuids.clear();
                selectionMode = false;
                return true;
            }
            if (depositAllBtnHovered && !partyPokemon.isEmpty()) {
                playClickSound();
                RequestManualDepositPacket.send();
                return true;
            }
            if (depositAllPCBtnHovered) {
                playClickSound();
                showDepositPCConfirmation = true;
                return true;
            }
        }
        
        // Clicking an occupied party slot asks the server to deposit the Pokémon at its slotIndex.
        if (button == 0 && hoveredPartyPokemon != null) {
            playClickSound();
            ClientPacketHandler.sendToServer(new RequestDepositPacket(hoveredPartyPokemon.slotIndex()));
            return true;
        }
        
        if (button == 0 && hoveredSnapshot != null) {
            playClickSound();
            // In selection mode a click toggles the UUID's membership; otherwise it requests a
            // withdraw and marks that snapshot selected.
            if (selectionMode) {
                UUID uuid = hoveredSnapshot.pokemonUuid();
                if (selectedPokemonUuids.contains(uuid)) {
                    selectedPokemonUuids.remove(uuid);
                } else {
                    selectedPokemonUuids.add(uuid);
                }
                return true;
            }
            ClientPacketHandler.sendToServer(new RequestWithdrawPacket(hoveredSnapshot.pokemonUuid()));
            this.selectedSnapshot = hoveredSnapshot;
            return true;
        }
        // A right click toggles the favorite and refilters, which moves favorites to the front and
        // resets the page.
        if (button == 1 && hoveredSnapshot != null) {
            playClickSound();
            FavoritesManager.toggleFavorite(hoveredSnapshot.pokemonUuid());
            applyFilters();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    /**
     * Every scroll is consumed; positive scrollY goes back a page and negative goes forward, with
     * prevPage and nextPage enforcing both bounds.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY > 0) {
            prevPage();
        } else if (scrollY < 0) {
            nextPage();
        }
        return true;
    }
    
    /**
     * Does nothing on page 0; otherwise steps back and clears the selection.
     */
    private void prevPage() {
        if (currentPage > 0) {
            currentPage--;
            selectedSnapshot = null;
        }
    }
    
    /**
     * Recomputes the page count from the active list with the same ceiling division as render, and
     * stops at the last page.
     */
    private void nextPage() {
        int listSize = showMissing ? missingSpecies.size() : filteredSnapshots.size();
        int totalPages = Math.max(1, (listSize + (COLS * ROWS) - 1) / (COLS * ROWS));
        if (currentPage < totalPages - 1) {
            currentPage++;
            selectedSnapshot = null;
        }
    }
    
    /**
     * Returning false keeps a singleplayer game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * This is left empty because render already draws its own translucent overlay.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
    
    /**
     * Key code 256 is checked first, so it closes the screen even while the search box has focus;
     * while the box has focus, every other key goes only to it and its result is returned.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            this.onClose();
            return true;
        }
        if (this.searchBox != null && this.searchBox.isFocused()) {
            return this.searchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    /**
     * Typed characters reach the search box only while it has focus; otherwise the superclass
     * handles them.
     */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            return this.searchBox.charTyped(chr, modifiers);
        }
        return super.charTyped(chr, modifiers);
    }
}
