/*
 * Combines two separate jobs: starting background reloads of four shared JSON text tables, and
 * filling a list with closed rings of coordinate pairs. All four load methods are static and take
 * an instance as an explicit first argument. Each one clears its own static field, logs a message
 * under one common tag, and then subscribes to an Observable whose source is a TaskDispatcher
 * picked by its own integer (14 to 17), with one consumer for values and one for errors. The ring
 * work depends on construction order: only an instance built with kind 1 holds the ArrayList that
 * fillBorderPolygons casts and appends to. The text fields, the helper and the instance field are
 * static, so every caller sees the same values.
 */
package app.util2;

import com.lorrotor.ralnolix.api.http.RxScheduler;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.callback.Callback2;
import app.device.DeviceResponseHandler;
import app.dialog.ResultHandler;
import app.dispatch7.TaskDispatcher;

/**
 * The class is final and its text state sits in public static fields, so the one thing that
 * differs between instances is the data field. The constructor's kind argument decides what that
 * field holds, and therefore whether fillBorderPolygons can run on the instance.
 */
public final class RegionConfig {
    /**
     * Created once when the class is initialized. Because it is static final, the reference can
     * never be swapped, so every user of this class shares the same resolver object.
     */
    public static final StringResolver helper = new StringResolver();

    /**
     * Public, static and not final, so any code may assign or replace it. The load methods below
     * take the instance they work with as a parameter instead of reading this field.
     */
    public static RegionConfig instance;
    /**
     * loadGlobalText sets this to null before its async work starts. From that call until other
     * code assigns a new table, any reader must expect null.
     */
    public static JSONObject globalText;
    /**
     * loadGlobalPrivateText sets this to null first. A reader running while that load is in flight
     * gets null, not the table from before.
     */
    public static JSONObject globalPrivateText;
    /**
     * loadEnglishText clears this field at its start, so a second call empties it again even if a
     * table was already present.
     */
    public static JSONObject englishText;
    /**
     * loadEnglishPrivateText clears this before subscribing, so its value is null at least until
     * something else assigns it after that call.
     */
    public static JSONObject englishPrivateText;
    // Kind 1 holds a list of polygons, any other kind holds the class's simple name.
    public final Serializable data;

    /**
     * The kind argument picks which Serializable goes into the final data field. Each branch
     * returns right after its single assignment, so the field is set exactly once on every path.
     * For example, new RegionConfig(1) holds an empty ArrayList, while new RegionConfig(0) or new
     * RegionConfig(-3) holds the String "RegionConfig".
     */
    public RegionConfig(int kind) {
        switch (kind) {
            // Only kind 1 gives a mutable list. fillBorderPolygons casts data to ArrayList, so
            // calling it on an instance built with any other kind throws ClassCastException.
            case 1:
                // The list starts empty and is filled only by fillBorderPolygons, which appends
                // four arrays on each call.
                data = new ArrayList<>();
                return;
            // Every int other than 1 ends here, including zero and negative values, so data is
            // never left unassigned, as a final field requires.
            default:
                // getSimpleName returns the class name without its package, which is
                // "RegionConfig" for this top-level class. String is Serializable, so it fits the
                // declared field type.
                data = RegionConfig.class.getSimpleName();
                return;
        }
    }

    /**
     * No caller callback is involved here. Both outcomes go to CallbackDispatcher2 objects that
     * differ only by their integers, 0 for the value path and 1 for the error path, each wrapped
     * in a ConsumerAdapter with its own code.
     */
    public static final void loadEnglishPrivateText(RegionConfig this$0) {
        // Clearing happens before the Observable is built. Even if the source fails, the field
        // stays null, not the earlier table.
        englishPrivateText = null;
        // Uses the same tag as the other three loaders. Only the message text tells which table a
        // log line is about.
        Logger2.logError("GlobalTextUtils", "initEnglishPrivateText");
        // TaskDispatcher(17) is the source given to Observable.create, then the stream passes
        // through the RxScheduler transformer. Under RxJava's two-argument subscribe, the first
        // consumer (code 23) handles each emitted value and the second (code 24) handles the error
        // if the stream fails. Each call starts a fresh subscription, and nothing here cancels one
        // started by an earlier call.
        Observable.create(new TaskDispatcher(17))
                .compose(RxScheduler.INSTANCE.Obs_local_io_main())
                .subscribe(
                         new ConsumerAdapter(23, new CallbackDispatcher2(0)),
                         new ConsumerAdapter(24, new CallbackDispatcher2(1)));
    }

    /**
     * The caller's InitTextCallback goes into two ResultCallback wrappers: selector 0 on the value
     * path and 1 on the error path. The same callback object therefore hears about either outcome,
     * and the selector tells the wrapper which one happened.
     */
    public static final void loadEnglishText(RegionConfig this$0, InitTextCallback callback) {
        // Set to null before subscribing, so code that checks this field while the load runs sees
        // null, not a stale table.
        englishText = null;
        // Logged before the stream is built, so the line appears even if building or subscribing
        // throws.
        Logger2.logError("GlobalTextUtils", "initEnglishText");
        // TaskDispatcher(15) is the source for this table. Value consumer code 17 and error
        // consumer code 18 wrap the two ResultCallback objects. As with the other loaders,
        // repeated calls each add their own subscription.
        Observable.create(new TaskDispatcher(15))
                .compose(RxScheduler.INSTANCE.Obs_local_io_main())
                .subscribe(
                         new ConsumerAdapter(17, new ResultCallback(callback, 0)),
                         new ConsumerAdapter(18, new ResultCallback(callback, 1)));
    }

    /**
     * Values go to a DeviceResponseHandler built with 29, and errors go to an ActionDispatcher
     * that also receives the instance with selector 6. Of the two paths, only the error path
     * carries a RegionConfig.
     */
    public static final void loadGlobalPrivateText(RegionConfig this$0) {
        // Cleared first, like the other three fields, so readers during the load observe null.
        globalPrivateText = null;
        // Shares the tag with the other loaders. The message names the private global table.
        Logger2.logError("GlobalTextUtils", "initGlobalPrivateText");
        // TaskDispatcher(16) supplies the stream. The consumers use codes 19 for values and 20 for
        // errors. The instance passed in is handed only to the error consumer.
        Observable.create(new TaskDispatcher(16))
                .compose(RxScheduler.INSTANCE.Obs_local_io_main())
                .subscribe(
                        new ConsumerAdapter(19, new DeviceResponseHandler(29)),
                        new ConsumerAdapter(20, new ActionDispatcher(this$0, 6)));
    }

    /**
     * The callback is shared by both paths. The value path wraps it in a ResultHandler, and the
     * error path hands it to a RequestResultHandler together with the instance.
     */
    public static final void loadGlobalText(RegionConfig this$0, Callback2 callback) {
        // Clears the shared table before any work starts. A caller that reads globalText right
        // after this method returns should expect null.
        globalText = null;
        // Logged with the common tag before the subscription is set up.
        Logger2.logError("GlobalTextUtils", "initGlobalText");
        // TaskDispatcher(14) is the source. Code 21 wraps the value handler, which receives the
        // callback with selector 2, and code 22 wraps the error handler, which receives the
        // instance, the same callback and a null final argument.
        Observable.create(new TaskDispatcher(14))
                .compose(RxScheduler.INSTANCE.Obs_local_io_main())
                .subscribe(new ConsumerAdapter(21, new ResultHandler(callback, 2)),
                        new ConsumerAdapter(22, new com.swmansion.rnscreens.RequestResultHandler(27, this$0, callback, null)));
    }

    // Adds closed polygons of latitude/longitude points to the list held by this instance.
    public void fillBorderPolygons() {
        // The cast to raw ArrayList lets Point2D arrays be added without generic types. It fails
        // with ClassCastException when data holds the String set for any kind other than 1.
        ArrayList holder = (ArrayList) this.data;
        // Each ring is an array literal of over five hundred coordinate pairs whose last entry
        // repeats the first, (27.32083, 88.91693). A consumer that walks consecutive pairs
        // therefore gets the closing edge without wrapping its index, and an array of n entries
        // holds n−1 distinct vertices.
        Point2D[] points01 = new Point2D[]{
                new Point2D(27.32083, 88.91693),
                new Point2D(27.54243, 88.76464),
                new Point2D(28.00805, 88.83575),
                new Point2D(28.1168, 88.62435),
                new Point2D(27.86605, 88.14279),
                new Point2D(27.82305, 87.19275),
                new Point2D(28.11166, 86.69527),
                new Point2D(27.90888, 86.45137),
                new Point2D(28.15805, 86.19769),
                new Point2D(27.88625, 86.0054),
                new Point2D(28.27916, 85.72137),
                new Point2D(28.30666, 85.11095),
                new Point2D(28.59104, 85.19518),
                new Point2D(28.54444, 84.84665),
                new Point2D(28.73402, 84.48623),
                new Point2D(29.26097, 84.11651),
                new Point2D(29.18902, 83.5479),
                new Point2D(29.63166, 83.19109),
                new Point2D(30.06923, 82.17525),
                new Point2D(30.33444, 82.11123),
                new Point2D(30.385, 81.42623),
                new Point2D(30.01194, 81.23221),
                new Point2D(30.20435, 81.02536),
                new Point2D(30.57552, 80.207),
                new Point2D(30.73374, 80.25423),
                new Point2D(30.96583, 79.86304),
                new Point2D(30.95708, 79.55429),
                new Point2D(31.43729, 79.08082),
                new Point2D(31.30895, 78.76825),
                new Point2D(31.96847, 78.77075),
                new Point2D(32.24304, 78.47594),
                new Point2D(32.5561, 78.40595),
                new Point2D(32.63902, 78.74623),
                new Point2D(32.35083, 78.9711),
                new Point2D(32.75666, 79.52874),
                new Point2D(33.09944, 79.37511),
                new Point2D(33.42863, 78.93623),
                new Point2D(33.52041, 78.81387),
                new Point2D(34.06833, 78.73581),
                new Point2D(34.35001, 78.98535),
                new Point2D(34.6118, 78.33707),
                new Point2D(35.28069, 78.02305),
                new Point2D(35.49902, 78.0718),
                new Point2D(35.50133, 77.82393),
                new Point2D(35.6125, 76.89526),
                new Point2D(35.90665, 76.55304),
                new Point2D(35.81458, 76.18061),
                new Point2D(36.07082, 75.92887),
                new Point2D(36.23751, 76.04166),
                new Point2D(36.66343, 75.85984),
                new Point2D(36.73169, 75.45179),
                new Point2D(36.91156, 75.39902),
                new Point2D(36.99719, 75.14787),
                new Point2D(37.02782, 74.56543),
                new Point2D(37.17, 74.39089),
                new Point2D(37.23733, 74.91574),
                new Point2D(37.40659, 75.18748),
                new Point2D(37.65243, 74.9036),
                new Point2D(38.47256, 74.85442),
                new Point2D(38.67438, 74.35471),
                new Point2D(38.61271, 73.81401),
                new Point2D(38.88653, 73.70818),
                new Point2D(38.97256, 73.85235),
                new Point2D(39.23569, 73.62005),
                new Point2D(39.45483, 73.65569),
                new Point2D(39.59965, 73.95471),
                new Point2D(39.76896, 73.8429),
                new Point2D(40.04202, 73.99096),
                new Point2D(40.32792, 74.88089),
                new Point2D(40.51723, 74.8588),
                new Point2D(40.45042, 75.23394),
                new Point2D(40.64452, 75.58284),
                new Point2D(40.298, 75.70374),
                new Point2D(40.35324, 76.3344),
                new Point2D(41.01258, 76.87067),
                new Point2D(41.04079, 78.08083),
                new Point2D(41.39286, 78.39554),
                new Point2D(42.03954, 80.24513),
                new Point2D(42.19622, 80.23402),
                new Point2D(42.63245, 80.15804),
                new Point2D(42.81565, 80.25796),
                new Point2D(42.88545, 80.57226),
                new Point2D(43.02906, 80.38405),
                new Point2D(43.1683, 80.81526),
                new Point2D(44.11378, 80.36887),
                new Point2D(44.6358, 80.38499),
                new Point2D(44.73408, 80.51589),
                new Point2D(44.90282, 79.87106),
                new Point2D(45.3497, 81.67928),
                new Point2D(45.15748, 81.94803),
                new Point2D(45.13303, 82.56638),
                new Point2D(45.43581, 82.64624),
                new Point2D(45.5831, 82.32179),
                new Point2D(47.20061, 83.03443),
                new Point2D(46.97332, 83.93026),
                new Point2D(46.99361, 84.67804),
                new Point2D(46.8277, 84.80318),
                new Point2D(47.0591, 85.52257),
                new Point2D(47.26221, 85.70139),
                new Point2D(47.93721, 85.53707),
                new Point2D(48.39333, 85.76596),
                new Point2D(48.54277, 86.59791),
                new Point2D(49.1102, 86.87602),
                new Point2D(49.09262, 87.34821),
                new Point2D(49.17295, 87.8407),
                new Point2D(48.98304, 87.89291),
                new Point2D(48.88103, 87.7611),
                new Point2D(48.73499, 88.05942),
                new Point2D(48.56541, 87.99194),
                new Point2D(48.40582, 88.51679),
                new Point2D(48.21193, 88.61179),
                new Point2D(47.99374, 89.08514),
                new Point2D(47.88791, 90.07096),
                new Point2D(46.95221, 90.9136),
                new Point2D(46.57735, 91.07027),
                new Point2D(46.29694, 90.92151),
                new Point2D(46.01735, 91.02651),
                new Point2D(45.57972, 90.68193),
                new Point2D(45.25305, 90.89694),
                new Point2D(45.07729, 91.56088),
                new Point2D(44.95721, 93.5547),
                new Point2D(44.35499, 94.71735),
                new Point2D(44.29416, 95.41061),
                new Point2D(44.01937, 95.34109),
                new Point2D(43.99311, 95.53339),
                new Point2D(43.28388, 95.87901),
                new Point2D(42.73499, 96.38206),
                new Point2D(42.79583, 97.1654),
                new Point2D(42.57194, 99.51012),
                new Point2D(42.67707, 100.8425),
                new Point2D(42.50972, 101.8147),
                new Point2D(42.23333, 102.0772),
                new Point2D(41.88721, 103.4164),
                new Point2D(41.87721, 104.5267),
                new Point2D(41.67068, 104.5237),
                new Point2D(41.58666, 105.0065),
                new Point2D(42.46624, 107.4758),
                new Point2D(42.42999, 109.3107),
                new Point2D(42.64576, 110.1064),
                new Point2D(43.31694, 110.9897),
                new Point2D(43.69221, 111.9583),
                new Point2D(44.37527, 111.4214),
                new Point2D(45.04944, 111.873),
                new Point2D(45.08055, 112.4272),
                new Point2D(44.8461, 112.853),
                new Point2D(44.74527, 113.638),
                new Point2D(45.38943, 114.5453),
                new Point2D(45.4586, 115.7019),
                new Point2D(45.72193, 116.2104),
                new Point2D(46.29583, 116.5855),
                new Point2D(46.41888, 117.3755),
                new Point2D(46.57069, 117.425),
                new Point2D(46.53645, 117.8455),
                new Point2D(46.73638, 118.3147),
                new Point2D(46.59895, 119.7068),
                new Point2D(46.71513, 119.9315),
                new Point2D(46.90221, 119.9225),
                new Point2D(47.66499, 119.125),
                new Point2D(47.99475, 118.5393),
                new Point2D(48.01125, 117.8046),
                new Point2D(47.65741, 117.3827),
                new Point2D(47.88805, 116.8747),
                new Point2D(47.87819, 116.2624),
                new Point2D(47.69186, 115.9231),
                new Point2D(47.91749, 115.5944),
                new Point2D(48.14353, 115.5491),
                new Point2D(48.25249, 115.8358),
                new Point2D(48.52055, 115.8111),
                new Point2D(49.83047, 116.7114),
                new Point2D(49.52058, 117.8747),
                new Point2D(49.92263, 118.5746),
                new Point2D(50.09631, 119.321),
                new Point2D(50.33028, 119.36),
                new Point2D(50.39027, 119.1386),
                new Point2D(51.62083, 120.0641),
                new Point2D(52.115, 120.7767),
                new Point2D(52.34423, 120.6259),
                new Point2D(52.54267, 120.7122),
                new Point2D(52.58805, 120.0819),
                new Point2D(52.76819, 120.0314),
                new Point2D(53.26374, 120.8307),
                new Point2D(53.54361, 123.6147),
                new Point2D(53.18832, 124.4933),
                new Point2D(53.05027, 125.62),
                new Point2D(52.8752, 125.6573),
                new Point2D(52.75722, 126.0968),
                new Point2D(52.5761, 125.9943),
                new Point2D(52.12694, 126.555),
                new Point2D(51.99437, 126.4412),
                new Point2D(51.38138, 126.9139),
                new Point2D(51.26555, 126.8176),
                new Point2D(51.31923, 126.9689),
                new Point2D(51.05825, 126.9331),
                new Point2D(50.74138, 127.2919),
                new Point2D(50.31472, 127.334),
                new Point2D(50.20856, 127.5861),
                new Point2D(49.80588, 127.515),
                new Point2D(49.58665, 127.838),
                new Point2D(49.58443, 128.7119),
                new Point2D(49.34676, 129.1118),
                new Point2D(49.4158, 129.4902),
                new Point2D(48.86464, 130.2246),
                new Point2D(48.86041, 130.674),
                new Point2D(48.60576, 130.5236),
                new Point2D(48.3268, 130.824),
                new Point2D(48.10839, 130.6598),
                new Point2D(47.68721, 130.9922),
                new Point2D(47.71027, 132.5211),
                new Point2D(48.09888, 133.0827),
                new Point2D(48.06888, 133.4843),
                new Point2D(48.39112, 134.4153),
                new Point2D(48.26713, 134.7408),
                new Point2D(47.99207, 134.5576),
                new Point2D(47.70027, 134.7608),
                new Point2D(47.32333, 134.1825),
                new Point2D(46.64017, 133.9977),
                new Point2D(46.47888, 133.8472),
                new Point2D(46.25363, 133.9016),
                new Point2D(45.82347, 133.4761),
                new Point2D(45.62458, 133.4702),
                new Point2D(45.45083, 133.1491),
                new Point2D(45.05694, 133.0253),
                new Point2D(45.34582, 131.8684),
                new Point2D(44.97388, 131.4691),
                new Point2D(44.83649, 130.953),
                new Point2D(44.05193, 131.298),
                new Point2D(43.53624, 131.1912),
                new Point2D(43.38958, 131.3104),
                new Point2D(42.91645, 131.1285),
                new Point2D(42.74485, 130.4327),
                new Point2D(42.42186, 130.6044),
                new Point2D(42.71416, 130.2468),
                new Point2D(42.88794, 130.2514),
                new Point2D(43.00457, 129.9046),
                new Point2D(42.43582, 129.6955),
                new Point2D(42.44624, 129.3493),
                new Point2D(42.02736, 128.9269),
                new Point2D(42.00124, 128.0566),
                new Point2D(41.58284, 128.3002),
                new Point2D(41.38124, 128.1529),
                new Point2D(41.47249, 127.2708),
                new Point2D(41.79222, 126.9047),
                new Point2D(41.61176, 126.5661),
                new Point2D(40.89694, 126.0118),
                new Point2D(40.47037, 124.8851),
                new Point2D(40.09362, 124.3736),
                new Point2D(39.82777, 124.128),
                new Point2D(39.8143, 123.2422),
                new Point2D(39.67388, 123.2167),
                new Point2D(38.99638, 121.648),
                new Point2D(38.8611, 121.6982),
                new Point2D(38.71909, 121.1873),
                new Point2D(38.91221, 121.0887),
                new Point2D(39.09013, 121.6794),
                new Point2D(39.2186, 121.5994),
                new Point2D(39.35166, 121.7511),
                new Point2D(39.52847, 121.2283),
                new Point2D(39.62322, 121.533),
                new Point2D(39.81138, 121.4683),
                new Point2D(40.00305, 121.881),
                new Point2D(40.50562, 122.2987),
                new Point2D(40.73874, 122.0521),
                new Point2D(40.92194, 121.1775),
                new Point2D(40.1961, 120.4468),
                new Point2D(39.87242, 119.5264),
                new Point2D(39.15693, 118.9715),
                new Point2D(39.04083, 118.3273),
                new Point2D(39.19846, 117.889),
                new Point2D(38.67555, 117.5364),
                new Point2D(38.38666, 117.6722),
                new Point2D(38.16721, 118.0281),
                new Point2D(38.1529, 118.8378),
                new Point2D(37.87832, 119.0355),
                new Point2D(37.30054, 118.9566),
                new Point2D(37.14361, 119.2328),
                new Point2D(37.15138, 119.7672),
                new Point2D(37.35228, 119.8529),
                new Point2D(37.83499, 120.7371),
                new Point2D(37.42458, 121.58),
                new Point2D(37.55256, 122.1282),
                new Point2D(37.41833, 122.1814),
                new Point2D(37.39624, 122.5586),
                new Point2D(37.20999, 122.5972),
                new Point2D(37.02583, 122.4005),
                new Point2D(37.01978, 122.5392),
                new Point2D(36.89361, 122.5047),
                new Point2D(36.84298, 122.1923),
                new Point2D(37.00027, 121.9566),
                new Point2D(36.75889, 121.5944),
                new Point2D(36.61666, 120.7764),
                new Point2D(36.52638, 120.96),
                new Point2D(36.37582, 120.8753),
                new Point2D(36.42277, 120.7062),
                new Point2D(36.14075, 120.6956),
                new Point2D(36.0419, 120.3436),
                new Point2D(36.26345, 120.3078),
                new Point2D(36.19998, 120.0889),
                new Point2D(35.95943, 120.2378),
                new Point2D(35.57893, 119.6475),
                new Point2D(34.88499, 119.1761),
                new Point2D(34.31145, 120.2487),
                new Point2D(32.97499, 120.8858),
                new Point2D(32.63889, 120.8375),
                new Point2D(32.42958, 121.3348),
                new Point2D(32.11333, 121.4412),
                new Point2D(32.02166, 121.7066),
                new Point2D(31.67833, 121.8275),
                new Point2D(31.86639, 120.9444),
                new Point2D(32.09361, 120.6019),
                new Point2D(31.94555, 120.099),
                new Point2D(32.30638, 119.8267),
                new Point2D(32.26277, 119.6317),
                new Point2D(31.90388, 120.1364),
                new Point2D(31.98833, 120.7026),
                new Point2D(31.81944, 120.7196),
                new Point2D(31.30889, 121.6681),
                new Point2D(30.97986, 121.8828),
                new Point2D(30.85305, 121.8469),
                new Point2D(30.56889, 120.9915),
                new Point2D(30.33555, 120.8144),
                new Point2D(30.39298, 120.4586),
                new Point2D(30.19694, 120.15),
                new Point2D(30.31027, 120.5082),
                new Point2D(30.06465, 120.7916),
                new Point2D(30.30458, 121.2808),
                new Point2D(29.96305, 121.6778),
                new Point2D(29.88211, 122.1196),
                new Point2D(29.51167, 121.4483),
                new Point2D(29.58916, 121.9744),
                new Point2D(29.19527, 121.9336),
                new Point2D(29.18388, 121.8119),
                new Point2D(29.37236, 121.7969),
                new Point2D(29.19729, 121.7444),
                new Point2D(29.29111, 121.5611),
                new Point2D(29.1634, 121.4135),
                new Point2D(29.02194, 121.6914),
                new Point2D(28.9359, 121.4908),
                new Point2D(28.72798, 121.6113),
                new Point2D(28.84215, 121.1464),
                new Point2D(28.66993, 121.4844),
                new Point2D(28.34722, 121.6417),
                new Point2D(28.13889, 121.3419),
                new Point2D(28.38277, 121.1651),
                new Point2D(27.98222, 120.9353),
                new Point2D(28.07944, 120.5908),
                new Point2D(27.87229, 120.84),
                new Point2D(27.59319, 120.5812),
                new Point2D(27.45083, 120.6655),
                new Point2D(27.20777, 120.5075),
                new Point2D(27.28278, 120.1896),
                new Point2D(27.14764, 120.4211),
                new Point2D(26.89805, 120.0332),
                new Point2D(26.64465, 120.128),
                new Point2D(26.51778, 119.8603),
                new Point2D(26.78823, 120.0733),
                new Point2D(26.64888, 119.8668),
                new Point2D(26.79611, 119.7879),
                new Point2D(26.75625, 119.5503),
                new Point2D(26.44222, 119.8204),
                new Point2D(26.47388, 119.5775),
                new Point2D(26.33861, 119.658),
                new Point2D(26.36777, 119.9489),
                new Point2D(25.99069, 119.7058),
                new Point2D(25.67996, 119.5807),
                new Point2D(25.68222, 119.4522),
                new Point2D(25.35333, 119.6454),
                new Point2D(25.60649, 119.3149),
                new Point2D(25.42097, 119.1053),
                new Point2D(25.25319, 119.3526),
                new Point2D(25.17208, 119.2726),
                new Point2D(25.2426, 118.8749),
                new Point2D(24.97194, 118.9866),
                new Point2D(24.88291, 118.5729),
                new Point2D(24.75673, 118.7631),
                new Point2D(24.52861, 118.5953),
                new Point2D(24.53638, 118.2397),
                new Point2D(24.68194, 118.1688),
                new Point2D(24.44024, 118.0199),
                new Point2D(24.46019, 117.7947),
                new Point2D(24.25875, 118.1237),
                new Point2D(23.62437, 117.1957),
                new Point2D(23.65919, 116.9179),
                new Point2D(23.355, 116.7603),
                new Point2D(23.42024, 116.5322),
                new Point2D(23.23666, 116.7871),
                new Point2D(23.21083, 116.5139),
                new Point2D(22.93902, 116.4817),
                new Point2D(22.73916, 115.7978),
                new Point2D(22.88416, 115.6403),
                new Point2D(22.65889, 115.5367),
                new Point2D(22.80833, 115.1614),
                new Point2D(22.70277, 114.8889),
                new Point2D(22.53305, 114.8722),
                new Point2D(22.64027, 114.718),
                new Point2D(22.81402, 114.7782),
                new Point2D(22.69972, 114.5208),
                new Point2D(22.50423, 114.6136),
                new Point2D(22.55004, 114.2223),
                new Point2D(22.42993, 114.3885),
                new Point2D(22.26056, 114.2961),
                new Point2D(22.36736, 113.9056),
                new Point2D(22.50874, 114.0337),
                new Point2D(22.47444, 113.8608),
                new Point2D(22.83458, 113.606),
                new Point2D(23.05027, 113.5253),
                new Point2D(23.11724, 113.8219),
                new Point2D(23.05083, 113.4793),
                new Point2D(22.87986, 113.3629),
                new Point2D(22.54944, 113.5648),
                new Point2D(22.18701, 113.5527),
                new Point2D(22.56701, 113.1687),
                new Point2D(22.17965, 113.3868),
                new Point2D(22.04069, 113.2226),
                new Point2D(22.20485, 113.0848),
                new Point2D(21.8693, 112.94),
                new Point2D(21.96472, 112.824),
                new Point2D(21.70139, 112.2819),
                new Point2D(21.91611, 111.8921),
                new Point2D(21.75139, 111.9669),
                new Point2D(21.77819, 111.6762),
                new Point2D(21.61264, 111.7832),
                new Point2D(21.5268, 111.644),
                new Point2D(21.52528, 111.0285),
                new Point2D(21.21138, 110.5328),
                new Point2D(21.37322, 110.3944),
                new Point2D(20.84381, 110.1594),
                new Point2D(20.84083, 110.3755),
                new Point2D(20.64, 110.3239),
                new Point2D(20.48618, 110.5274),
                new Point2D(20.24611, 110.2789),
                new Point2D(20.2336, 109.9244),
                new Point2D(20.4318, 110.0069),
                new Point2D(20.92416, 109.6629),
                new Point2D(21.44694, 109.9411),
                new Point2D(21.50569, 109.6605),
                new Point2D(21.72333, 109.5733),
                new Point2D(21.49499, 109.5344),
                new Point2D(21.39666, 109.1428),
                new Point2D(21.58305, 109.1375),
                new Point2D(21.61611, 108.911),
                new Point2D(21.79889, 108.8702),
                new Point2D(21.59888, 108.7403),
                new Point2D(21.93562, 108.4692),
                new Point2D(21.59014, 108.5125),
                new Point2D(21.68999, 108.3336),
                new Point2D(21.51444, 108.2447),
                new Point2D(21.54241, 107.99),
                new Point2D(21.66694, 107.7831),
                new Point2D(21.60526, 107.3627),
                new Point2D(22.03083, 106.6933),
                new Point2D(22.45682, 106.5517),
                new Point2D(22.76389, 106.7875),
                new Point2D(22.86694, 106.7029),
                new Point2D(22.91253, 105.8771),
                new Point2D(23.32416, 105.3587),
                new Point2D(23.18027, 104.9075),
                new Point2D(22.81805, 104.7319),
                new Point2D(22.6875, 104.3747),
                new Point2D(22.79812, 104.1113),
                new Point2D(22.50387, 103.9687),
                new Point2D(22.78287, 103.6538),
                new Point2D(22.58436, 103.5224),
                new Point2D(22.79451, 103.3337),
                new Point2D(22.43652, 103.0304),
                new Point2D(22.77187, 102.4744),
                new Point2D(22.39629, 102.1407),
                new Point2D(22.49777, 101.7415),
                new Point2D(22.20916, 101.5744),
                new Point2D(21.83444, 101.7653),
                new Point2D(21.14451, 101.786),
                new Point2D(21.17687, 101.2919),
                new Point2D(21.57264, 101.1482),
                new Point2D(21.76903, 101.099),
                new Point2D(21.47694, 100.6397),
                new Point2D(21.43546, 100.2057),
                new Point2D(21.72555, 99.97763),
                new Point2D(22.05018, 99.95741),
                new Point2D(22.15592, 99.16785),
                new Point2D(22.93659, 99.56484),
                new Point2D(23.08204, 99.5113),
                new Point2D(23.18916, 98.92747),
                new Point2D(23.97076, 98.67991),
                new Point2D(24.16007, 98.89073),
                new Point2D(23.92999, 97.54762),
                new Point2D(24.26055, 97.7593),
                new Point2D(24.47666, 97.54305),
                new Point2D(24.73992, 97.55255),
                new Point2D(25.61527, 98.19109),
                new Point2D(25.56944, 98.36137),
                new Point2D(25.85597, 98.7104),
                new Point2D(26.12527, 98.56944),
                new Point2D(26.18472, 98.73109),
                new Point2D(26.79166, 98.77777),
                new Point2D(27.52972, 98.69699),
                new Point2D(27.6725, 98.45888),
                new Point2D(27.54014, 98.31992),
                new Point2D(28.14889, 98.14499),
                new Point2D(28.54652, 97.55887),
                new Point2D(28.22277, 97.34888),
                new Point2D(28.46749, 96.65387),
                new Point2D(28.35111, 96.40193),
                new Point2D(28.525, 96.34027),
                new Point2D(28.79569, 96.61373),
                new Point2D(29.05666, 96.47083),
                new Point2D(28.90138, 96.17532),
                new Point2D(29.05972, 96.14888),
                new Point2D(29.25757, 96.39172),
                new Point2D(29.46444, 96.08315),
                new Point2D(29.03527, 95.38777),
                new Point2D(29.33346, 94.64751),
                new Point2D(29.07348, 94.23456),
                new Point2D(28.6692, 93.96172),
                new Point2D(28.61876, 93.35194),
                new Point2D(28.3193, 93.22205),
                new Point2D(28.1419, 92.71044),
                new Point2D(27.86194, 92.54498),
                new Point2D(27.76472, 91.65776),
                new Point2D(27.945, 91.66277),
                new Point2D(28.08111, 91.30138),
                new Point2D(27.96999, 91.08693),
                new Point2D(28.07958, 90.3765),
                new Point2D(28.24257, 90.38898),
                new Point2D(28.32369, 89.99819),
                new Point2D(28.05777, 89.48749),
                new Point2D(27.32083, 88.91693),
        };
        // Appended first, so on a freshly constructed kind-1 instance this array sits at index 0.
        // Calling the method again appends four more arrays and does not replace these.
        holder.add(points01);
        // Thirteen entries: twelve distinct pairs plus a closing repeat of (25.13474, 121.4441),
        // so this ring has twelve vertices.
        Point2D[] points02 = new Point2D[]{
                new Point2D(25.13474, 121.4441),
                new Point2D(25.28361, 121.5632),
                new Point2D(25.00722, 122.0004),
                new Point2D(24.85028, 121.8182),
                new Point2D(24.47638, 121.8397),
                new Point2D(23.0875, 121.3556),
                new Point2D(21.92791, 120.7196),
                new Point2D(22.31277, 120.6103),
                new Point2D(22.54044, 120.3071),
                new Point2D(23.04437, 120.0539),
                new Point2D(23.61708, 120.1112),
                new Point2D(25.00166, 121.0017),
                new Point2D(25.13474, 121.4441),
        };
        // Lands at index 1 after the first call on a new instance, directly after the large ring.
        holder.add(points02);
        // Seventeen entries whose last repeats the first, (19.52888, 110.855), which gives sixteen
        // distinct vertices.
        Point2D[] points03 = new Point2D[]{
                new Point2D(19.52888, 110.855),
                new Point2D(19.16761, 110.4832),
                new Point2D(18.80083, 110.5255),
                new Point2D(18.3852, 110.0503),
                new Point2D(18.39152, 109.7594),
                new Point2D(18.19777, 109.7036),
                new Point2D(18.50562, 108.6871),
                new Point2D(19.28028, 108.6283),
                new Point2D(19.76, 109.2939),
                new Point2D(19.7236, 109.1653),
                new Point2D(19.89972, 109.2572),
                new Point2D(19.82861, 109.4658),
                new Point2D(19.99389, 109.6108),
                new Point2D(20.13361, 110.6655),
                new Point2D(19.97861, 110.9425),
                new Point2D(19.63829, 111.0215),
                new Point2D(19.52888, 110.855),
        };
        // Becomes index 2 on a fresh list. Code that reads rings by position depends on this
        // append order.
        holder.add(points03);
        // Four entries, with the last equal to the first, (31.80054, 121.2039), so this ring is a
        // triangle of three distinct vertices.
        Point2D[] points04 = new Point2D[]{
                new Point2D(31.80054, 121.2039),
                new Point2D(31.49972, 121.8736),
                new Point2D(31.53111, 121.5464),
                new Point2D(31.80054, 121.2039),
        };
        // Last append, at index 3. One call on a new kind-1 instance leaves the list at size 4,
        // and two calls leave size 8, with index 4 holding a second copy of the large ring.
        holder.add(points04);
    }
}
