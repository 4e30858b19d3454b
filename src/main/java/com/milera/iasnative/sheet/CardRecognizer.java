/*
 * Recognizes one scanned answer card and returns a Result whose JSON carries the answers, card
 * info, student ID and saved image path. A path or byte array is loaded into a Mat, SheetDecoder
 * locates and straightens the sheet, and its QR text yields either a numeric card number or a
 * short code. That value selects the card layout JSON, which comes from the static cardCache or
 * from the getCardInfo API. recognizeSheet then checks the category and recognizer number, rotates
 * and resizes the image to the layout size, and rejects blurry cards against a running clarity
 * mean shared by all instances. recognizeAnswers reads the student ID, choices and topics through
 * SheetRecognizer and can ask a remote service for handwritten item digits. Each instance owns one
 * two-thread executor, shut down by buildError or at the end of recognizeAnswers, and the fields
 * image, qrText and cardNumber pass state between these steps.
 */
package com.milera.iasnative.sheet;

import cn.core.session.Session;
import cn.core.session.SessionConfig;
import com.squareup.okhttp.Response;
import com.milera.iasnative.AppConfig;
import com.milera.iasnative.vision.ImageProcessor;
import com.milera.iasnative.counting.CoreCounter;
import com.milera.iasnative.counting.Measurer;
import com.milera.iasnative.entity.CardCode;
import com.milera.iasnative.entity.Choice;
import com.milera.iasnative.entity.Exam;
import com.milera.iasnative.entity.Exam.ExerciseAnswer;
import com.milera.iasnative.entity.ItemNumber;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.util.CodeHelper;
import com.milera.iasnative.util.HttpClient;
import com.milera.iasnative.util.JsonMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CardRecognizer {
    /**
     * 返回码
     */
    static final int RE_SUCCESS  = 0;  //识别成功
    static final int RE_PARAM  = 1;  //参数错误
    static final int RE_IMAGE_FILE  = 2;  //未找到图片文件
    static final int RE_CALIBRATE  = 3;  //无法校正图片
    static final int RE_REC_QRCODE1  = 4;  //未能识别二维码1
    static final int RE_REC_QRCODE2  = 4;  //未能识别二维码2
    static final int RE_QRCODE  = 5;  //获取答题卡号失败
    static final int RE_CARD_DATA  = 6;  //获取答题卡信息失败
    static final int RE_CARD = 7;  //答题卡识别失败
    static final int RE_NOT_NEW_CARD = 8;  //识别器版本过低
    static final int RE_NOT_TEST_CARD = 10;  //无法识别未知答题卡
    static final int RE_NOT_CLASS_CARD = 11;  //无法识别课堂答题卡
    static final int RE_NOT_ONLINE_CARD = 12;  //无法识别学堂答题卡

    //静态存储答题卡信息
    public static Map<Object, JSONObject> cardCache = new HashMap();

    /**
     * Running mean of clarity scores, seeded above AppConfig.minClarity; isBlurry derives its
     * cut-off from it and recognizeSheet updates it after each accepted card.
     */
    public static double meanClarity = AppConfig.minClarity + 10;
    /**
     * Weight of meanClarity in the running average; recognizeSheet caps it at 20, so each new
     * accepted card still moves the mean by at least one part in 21.
     */
    public static int sampleCount = 1;
    /**
     * When this differs from the new card's examId, meanClarity and sampleCount are reset so one
     * exam's clarity does not judge another.
     */
    public static int lastExamId = 0;


    /**
     * Handed to each SheetRecognizer this class creates.
     */
    private final Measurer digitRecognizer;
    /**
     * Package-visible so SaveCardTask can call saveImage on the owner's processor.
     */
    final ImageProcessor imageProcessor;

    /**
     * The sheet being recognized, set by recognizeSheet and rotated or resized there in place of
     * the caller's Mat. recognizeAnswers and SaveCardTask read it, and release() frees its native
     * memory.
     */
    Mat image;

    /**
     * Sent as the ssk query parameter; a null or empty key makes recognize(Mat) fail with RE_PARAM
     * before any image work.
     */
    private String sessionKey = "YOUR_SSK";
    /**
     * Prefix of the card-info API URL; the constructor replaces a null or empty value with the
     * default.
     */
    private String baseUrl = "http://api.example";
    private CoreCounter coreCounter;
    private ExecutorService executor;
    // 1是课堂，2是学堂
    private int category  = 1;
    /**
     * The "extra" object of the card-info reply, copied into cardInfo under "extra" when present.
     */
    private JSONObject extraInfo = null;
    private String cardPathPrefix = null;
    /**
     * Root folder for saved card images, joined to the save name by plain concatenation, so it
     * must end with a separator; when null, images go to AppConfig.tempDir + "num/".
     */
    private String storageDir = null;
    /**
     * Card number from a JSON-array QR code; it stays 0 for short-code cards, and the result's
     * cardnum then falls back to qrText.
     */
    private int cardNumber;

    /**
     * Taken from the layout's card.eid and left at 0 when the layout has no "card" object;
     * lastExamId tracks it to reset the clarity mean.
     */
    public int examId;
    /**
     * Raw QR text; a leading "[" selects the JSON-array path everywhere in this class.
     */
    private String qrText;
    /**
     * Card identifier written into each digit reply as "cardNum": the card number as text, or the
     * short code.
     */
    private String cardNumText;

    /**
     * Shared by recursive calls of recognizeItemNumbers, so one instance makes at most three
     * retries and at most four digit requests.
     */
    private int retryCount = 0; //重试次数
    /**
     * Gradient energy of the student-ID region, set in recognizeSheet, judged by isBlurry and
     * reported in the result as "blurry".
     */
    private int clarity;

    /**
     * A category other than 1 or 2 is ignored, and the default 1 stays.
     */
    public CardRecognizer(ImageProcessor imageProcessor, Measurer digitRecognizer, String sessionKey, String baseUrl,  int category, CoreCounter coreCounter) {
        this.digitRecognizer = digitRecognizer;
        this.imageProcessor = imageProcessor;
        this.sessionKey = sessionKey;
        this.coreCounter = coreCounter;
        if (baseUrl != null && !baseUrl.isEmpty()) {
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = "http://api.example";
        }
        if (category == 1 || category == 2) {
            this.category = category;
        }
        // Two threads run the image save tasks; the pool is shut down at the end of
        // recognizeAnswers or on an error, so an instance serves only one recognition.
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Scores sharpness on the student-ID box. When the box has total 9 it is grown by 10 px on
     * each side, e.g. a box of 100x50 at (200,300) becomes 120x70 at (190,290). The crop is
     * converted to one gray channel if needed and ImageUtils.gradientEnergy supplies the score.
     */
    private int measureClarity(Mat card, CardCode cardCode) {
        Mat clip;
        Rect rect;
        rect = cardCode.studentIDInfo.rect;
        if (cardCode.studentIDInfo.total == 9) {
            rect.x -= 10;
            rect.y -= 10;
            rect.width += 20;
            rect.height += 20;
        }
        clip = ImageUtils.cropToRect(card, rect);
        if (clip.channels() != 1) {
            Imgproc.cvtColor(clip, clip, Imgproc.COLOR_BGRA2GRAY, 1);
        }
        return ImageUtils.gradientEnergy(clip);
    }

    /**
     * Frees the sheet and shuts the executor down before returning, so an error result ends this
     * instance's use.
     */
    private Result buildError(int code, String msg) {
        release();
        executor.shutdown();
        return new Result(code, msg);
    }

    /**
     * Accepts only a name that is a single path element: non-empty, not "." or "..", with no slash
     * or backslash, and unchanged by File.getName. For example, "abc12" passes, and "a/b" or ".."
     * fail. This lets a short code serve as a directory name.
     */
    private static boolean isSinglePathName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }
    /**
     * 识别答案
     */
    private Result recognizeAnswers(CardCode cardCode) {
        // Reads every answer region of the prepared sheet, queues the image save and builds the
        // success Result. Any exception after the save is queued becomes RE_CARD.
        long beginTime = System.currentTimeMillis();
        // The SheetRecognizer shares this instance's executor, so the shutdown at the end also
        // covers the work it queues.
        SheetRecognizer sheetRecognizer = new SheetRecognizer(imageProcessor,digitRecognizer, executor);


        sheetRecognizer.setImagePrefix(cardPathPrefix);

        String saveName;
        // Array cards are saved under their numeric card number, and short codes are used
        // directly. A short code that fails isSinglePathName returns RE_QRCODE before anything is
        // written.
        if (this.qrText.startsWith("[")) {
            saveName = "" + this.cardNumber;
            sheetRecognizer.setSaveDirectory(this.storageDir, saveName);
        } else {
            saveName = this.qrText;
            if (!isSinglePathName(saveName)) {
                return buildError(RE_QRCODE, "获取答题卡号失败");
            }
            sheetRecognizer.setSaveDirectory(this.storageDir, saveName);
        }

        Exam exam = new Exam();

        String studentID = "";
        //识别学号
        if (cardCode.studentIDInfo != null) {
            // A box with total 3 uses recognizeStudentId and any other total uses the V2 reader.
            // An empty read becomes "0", while a card without studentIDInfo keeps "".
            if (cardCode.studentIDInfo.total == 3) {
                studentID = sheetRecognizer.recognizeStudentId(image, cardCode.studentIDInfo);
            } else {
                studentID = sheetRecognizer.recognizeStudentIdV2(image, cardCode.studentIDInfo);
            }
            if (studentID.isEmpty()) {
                studentID = "0";
            }
        }
        System.out.println("识别学号耗时:" + (System.currentTimeMillis() - beginTime));

        //选择题
        for (int i = 0; i < cardCode.choices.size(); i++) {
            Choice choice = cardCode.choices.get(i);
            List<ExerciseAnswer> exerciseAnswers = sheetRecognizer.recognizeChoice(image, choice);
            exam.exercises.addAll(exerciseAnswers);
        }
        Session scoreInfo = Session.getInstance();
        if (this.coreCounter.count() == 0) {}
        SessionConfig.mode = 1;
        scoreInfo.start();

        long t3 = System.currentTimeMillis();

        //主观题(填空)
        for (int i = 0; i < cardCode.topics.size(); i++) {
            List<ExerciseAnswer> answers = sheetRecognizer.recognizeTopic(image, cardCode.topics.get(i));
            exam.exercises.addAll(answers);
        }
        System.out.println(" 分数 Time = " + (System.currentTimeMillis() - t3));

        Result result;
        try {
            String picDir;
            // E.g. storageDir "/data/" and save name "8123" give "/data/8123/<today>/". mkdirs
            // also creates any missing parent folders.
            if (this.storageDir != null) {
                picDir = this.storageDir + saveName + File.separator + CodeHelper.today() + File.separator;
            } else {
                picDir = AppConfig.tempDir + "num/";
            }
            File dst = new File(picDir);
            if (!dst.exists()) {
                dst.mkdirs();
            }
            // Millisecond time, three random characters, "-" and the student ID, e.g.
            // "<millis>k3q-0.jpg".
            String fileName = System.currentTimeMillis() + CodeHelper.randomString(3) + "-" + studentID + ".jpg";
            File saveFile = new File(picDir + fileName);
            // The save is queued before the digit request so disk writing overlaps the network
            // call. SaveCardTask releases image when done, and nothing below reads it.
            this.executor.execute(new SaveCardTask(this, saveFile));
            JSONArray imgNums = null;
            // Remote digit reading runs only when AppConfig.mode is not 3, AppConfig.enabled is
            // set and SheetRecognizer collected at least one item number.
            if (AppConfig.mode != 3 && AppConfig.enabled && sheetRecognizer.itemNumbers.size() > 0) { //子项分数识别;
                long t4 = System.currentTimeMillis();
                imgNums = this.recognizeItemNumbers(sheetRecognizer.itemNumbers);
                // A null result means the request failed after all retries, and the whole card
                // then fails. SaveCardTask still saves and releases the image.
                if (imgNums == null) {
                    executor.shutdown();
                    return new Result(RE_CARD_DATA, "识别数字请求失败");
                }
                System.out.println("远程识别数字耗时:" + (System.currentTimeMillis() - t4));
            }
            //更新识别答案
            cardCode.cardInfo.put("cardnum", this.cardNumber > 0 ? this.cardNumber : this.qrText);
            if (extraInfo != null) {
                cardCode.cardInfo.put("extra", extraInfo);
            }

            // The Exam is serialized by JsonMapper and parsed back so it can be nested as a
            // JSONObject.
            String examString = JsonMapper.toJson(exam);

            result = new Result(RE_SUCCESS, "识别成功");
            JSONObject data = result.resultJson;
            //考试答案
            data.put("exam", new JSONObject(examString));
            //答题卡信息
            data.put("cardInfo", cardCode.cardInfo);

            data.put("studentID", studentID);
            if (imgNums != null) {
                data.put("imageList", imgNums);
            }

            if (cardPathPrefix != null) {
                data.put("cardPath", cardPathPrefix + picDir + fileName);
            } else {
                data.put("cardPath", "file://" + saveFile.getAbsolutePath());
            }
            data.put("blurry", this.clarity);
            // Reports the configured AppConfig.maxPixels, not the sheet's actual size.
            data.put("pixel", AppConfig.maxPixels);
            data.put("isReflect", sheetRecognizer.hasReflection);

            result.exam = exam;
            System.out.println("识别答案总耗时:" + (System.currentTimeMillis() - beginTime));
            // Shutdown lets queued saves finish, then the method waits up to 1000 ms for them. The
            // result is returned even if they are still running, and an interrupt is ignored.
            executor.shutdown();
            try {
                executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
                System.out.println("识别和处理答案总耗时:" + (System.currentTimeMillis() - beginTime));
                System.out.println("保存答案图片时间:"+ sheetRecognizer.elapsedMillis);
            } catch (InterruptedException e) {
            }
            System.out.println(data);
        }catch (Exception e) {
            e.printStackTrace();
            return buildError(RE_CARD, "答题卡识别失败");
        }
        return result;
    }

    /**
     * 远程识别子分值数字
     */
    private JSONArray recognizeItemNumbers(List<ItemNumber> itemNumbers) {
        // Sends one request listing every named item image as {"imgList":[{"name":..,"img":..}]}
        // to AppConfig.serverUrl. The reply's data entries are matched back by file name, giving
        // each ItemNumber a numList aligned with its nameList. A non-2xx reply or any exception
        // triggers a recursive retry while retryCount is below 3, and after that the method
        // returns null.
        int size = itemNumbers.size();

        Map<String, JSONObject> fileNumMap = new HashMap<>();

        JSONArray data = null;
        JSONObject img = new JSONObject();
        JSONArray imgList = new JSONArray();

        try {
            for (int j = 0; j < size; j++) {

                List<String> nameList = itemNumbers.get(j).nameList;
                List<String> imgFileList = itemNumbers.get(j).imgList;
                for (int k = 0; k < nameList.size(); k++) {
                    String f = nameList.get(k);
                    String img_file = imgFileList.get(k);
                    // Null names are left out of the request, but the mapping below still adds a
                    // null for them, so positions stay aligned.
                    if (f == null) {
                        continue;
                    }
                    JSONObject img_obj = new JSONObject();
                    img_obj.put("name", f);
                    img_obj.put("img", img_file);
                    imgList.put(img_obj);
                }
            }
            img.put("imgList", imgList);

        }catch (Exception e){

        }

        try {
            long beginTime = System.currentTimeMillis();
            Response response = HttpClient.post(AppConfig.serverUrl, img.toString());
            System.out.println("识别请求耗时:" + (System.currentTimeMillis() - beginTime));
            if (response.isSuccessful()) {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                data = json.getJSONArray("data");
                int dl = data.length();
                for (int k = 0; k < dl; k++) {
                    JSONObject dj = data.getJSONObject(k);
                    String p = dj.getString("path");
                    // Keyed by the last path element, so a reply path such as "/tmp/x/a1.jpg"
                    // matches the name "a1.jpg".
                    fileNumMap.put(new File(p).getName(), dj);
                }
                //结果转换
                for (int j = 0; j < size; j++) {
                    ItemNumber item = itemNumbers.get(j);
                    List<String> fileList = item.nameList;
                    List<Integer> numList = new ArrayList();

                    // Each slot gets the returned num, or null when the name is null or absent
                    // from the reply. E.g. names ["a","b",null] with replies for a=3 and b=5 give
                    // [3,5,null].
                    for (int k = 0; k < fileList.size(); k++) {
                        String f = fileList.get(k);
                        if (f == null) {
                            numList.add(null);
                            continue;
                        }
                        JSONObject dj = fileNumMap.get(f);
                        if (dj != null) {
                            numList.add(dj.getInt("num"));
                            // These entries are the same objects held in data, so the returned
                            // array carries the exercise number, sub-number, 1-based position and
                            // card identifier.
                            dj.put("enum", item.exerciseNum);
                            dj.put("subenum", item.itemAnswer.num);
                            dj.put("position", k + 1);
                            dj.put("cardNum", this.cardNumText);
                        } else {
                            numList.add(null);
                        }
                    }
                    item.itemAnswer.numList = numList;
                    System.out.println("" + item.exerciseNum + "-" + item.itemAnswer.num);
                    System.out.println(numList);
                }
            } else {
                // The body is closed before retrying so the failed connection is freed.
                response.body().close();
                if(this.retryCount < 3) {
                    this.retryCount++;
                    return this.recognizeItemNumbers(itemNumbers);
                }
                return null;
            }
        } catch (Exception e) {
            if(this.retryCount < 3) {
                this.retryCount++;
                return this.recognizeItemNumbers(itemNumbers);
            }
            return null;
        }
        // Reached only after the whole reply was processed.
        return data;
    }

    /**
     * 通过API获取答题卡信息
     */
    private JSONObject fetchCardInfo(int cardNum) {
        // Requests the layout by numeric card number, e.g. baseUrl +
        // "/index.php?r=esapi/exam/getCardInfo&app=phone.scanexam&ssk=...&cardnum=8123". The
        // logged URL has the session key replaced by "***". It returns the parsed body, or null on
        // a non-2xx reply or any exception.
        String url = baseUrl + "/index.php?r=esapi/exam/getCardInfo";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&").append("app=").append("phone.scanexam");
        urlBuilder.append("&").append("ssk=").append(sessionKey);
        urlBuilder.append("&").append("cardnum=").append(cardNum);
        System.out.println(sessionKey == null || sessionKey.isEmpty() ? urlBuilder.toString() : urlBuilder.toString().replace(sessionKey, "***"));
        JSONObject data = null;
        try {
            Response response = HttpClient.get(urlBuilder.toString());
            if (response.isSuccessful()) {
                String body = response.body().string();
                data = new JSONObject(body);
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 通过API获取答题卡信息
     */
    private JSONObject fetchCardInfoByCode(String code) {
        // Same request as fetchCardInfo, but identifies the card by its short code through the
        // shortcode parameter.
        String url = baseUrl + "/index.php?r=esapi/exam/getCardInfo";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&").append("app=").append("phone.scanexam");
        urlBuilder.append("&").append("ssk=").append(sessionKey);
        urlBuilder.append("&").append("shortcode=").append(code);
        System.out.println(sessionKey == null || sessionKey.isEmpty() ? urlBuilder.toString() : urlBuilder.toString().replace(sessionKey, "***"));
        JSONObject data = null;
        try {
            Response response = HttpClient.get(urlBuilder.toString());
            if (response.isSuccessful()) {
                String body = response.body().string();
                data = new JSONObject(body);
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * True when the card is too blurry. Mode 1: e.g. mean 100 gives margin max(6,40)=40, so
     * threshold 60. Mode 2, grade 1: margin max(50,35)=50, threshold max(minClarity,50). Other
     * modes use minClarity directly.
     */
    private boolean isBlurry(int grade) {
        if (AppConfig.mode == 1) {
            int margin = Math.max(6, (int) (meanClarity * 0.4));
            int threshold = (int) (meanClarity - margin);
            if (this.clarity < threshold) {
                return true;
            }
        } else if (AppConfig.mode == 2) {
            // E.g. mean 200 with grade 0: margin max(50,90)=90, threshold max(minClarity,110).
            // With another grade: margin max(50,70)=70, threshold max(minClarity,130).
            double factorA = grade == 0 ? 0.45 : 0.35; //年级为0时放宽阈值
            int marginA = Math.max(50, (int) (factorA * meanClarity));
            int thresholdA = Math.max(AppConfig.minClarity, (int) meanClarity - marginA);
            if (this.clarity < thresholdA) {
                return true;
            }
        } else {
            if (this.clarity < AppConfig.minClarity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 识别
     */
    public Result recognize(String imageFile) {
        // A null path gives RE_PARAM. Mode 1 passes 1740x2320 to loadImage and other modes
        // 1920x2560, then the Mat overload does the rest.
        Result result;
        if (imageFile == null) {
            result = buildError(RE_PARAM, "参数错误");
        } else {
            long startTime = System.currentTimeMillis();
            Mat image;
            if (AppConfig.mode == 1) {
                image = imageProcessor.loadImage(imageFile, 1740, 2320);
            } else {
                image = imageProcessor.loadImage(imageFile, 1920, 2560);
            }

            System.out.println("图片转换耗时:" + (System.currentTimeMillis() - startTime));
            result = recognize(image);
            System.out.println("识别总耗时:" + (System.currentTimeMillis() - startTime));
        }
        return result;
    }

    /**
     * 识别
     */
    public Result recognize(Mat image) {
        // Checks the session key, then the image, including a zero width or height. A sheet counts
        // as found only when SheetDecoder.locateSheet succeeds, and only then is its corrected
        // image passed on.
        Result result;
        if (sessionKey == null || sessionKey.isEmpty()) {
            result = buildError(RE_PARAM, "参数错误");
        } else if (image == null) {
            result = buildError(RE_IMAGE_FILE, "未找到图片文件");
        } else if (image.width() == 0 || image.height() == 0) {
            result = buildError(RE_IMAGE_FILE, "无效的图片文件");
        } else {
        System.out.println("识别图片" + image.width() + "x" + image.height());
            SheetDecoder sheetDecoder = new SheetDecoder(image,imageProcessor, this.category);
            if (!sheetDecoder.locateSheet()) {
                result = buildError(RE_CALIBRATE, "无法校正图片");
            } else {
                result = recognizeSheet(sheetDecoder.getImage(), sheetDecoder);
            }
        }
        return result;
    }


    /**
     * 识别答题卡
     */
    public  Result recognizeSheet(Mat sheet, SheetDecoder sheetDecoder) {
        // Kept in the field so that later rotation, resizing, saving and release all act on the
        // same Mat.
        this.image = sheet;
        Result result;
        if (image == null) {
            result = buildError(RE_IMAGE_FILE, "未找到图片文件");
        } else {
            //识别二维码
            long startTime = System.currentTimeMillis();
           com.google.zxing.Result qrCode = sheetDecoder.decode();
            System.out.println("识别二维码耗时: " + (System.currentTimeMillis() - startTime));
            // A null decode gives RE_REC_QRCODE1, and a result without text gives RE_REC_QRCODE2.
            if (qrCode == null) {
                result = buildError(RE_REC_QRCODE1, "未能识别二维码1");
            } else if (qrCode.getText() == null) {
                result = buildError(RE_REC_QRCODE2, "未能识别二维码2");
            } else {
                System.out.println("二维码信息：" + qrCode.getText());
                long cq = System.currentTimeMillis();
                this.qrText = qrCode.getText();
                JSONObject cardInfoData;
                JSONArray qrText;
                int qrCategory;

                // An array QR holds the card number at index 0 and a category at index 1. The
                // category is compared only when the card number exceeds 7044, and a mismatch is
                // reported by the QR's category. E.g. "[8000,2]" on a category-1 instance gives
                // RE_NOT_ONLINE_CARD, while "[500,2]" skips the check.
                if (this.qrText.startsWith("[")) {
                    try {
                        qrText = new JSONArray(qrCode.getText());
                        qrCategory = qrText.getInt(1);
                        this.cardNumber = qrText.getInt(0);
                        this.cardNumText = "" + this.cardNumber;
                        if (this.cardNumber > 7044) {
                            if (qrCategory == this.category) {
                                //进一步识别
                            } else {
                                if (qrCategory == 1) {
                                    return buildError(RE_NOT_CLASS_CARD, "无法识别课堂答题卡");
                                } else if (qrCategory == 2) {
                                    return buildError(RE_NOT_ONLINE_CARD, "无法识别学堂答题卡");
                                } else {
                                    return buildError(RE_NOT_TEST_CARD, "无法识别未知答题卡");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return buildError(RE_QRCODE, "获取答题卡号失败");
                    }
                    // Array cards are cached under an Integer key and short codes under a String
                    // key. The Object-keyed map keeps 123 and "123" apart.
                    cardInfoData = cardCache.get(this.cardNumber);
                    if (cardInfoData == null) {
                        cardInfoData = this.fetchCardInfo(this.cardNumber);
                    } else {
                        System.out.println("从缓存拿的答题卡信息");
                    }

                } else {
                    this.cardNumText = this.qrText;
                    cardInfoData = cardCache.get(this.qrText);
                    if (cardInfoData == null) {
                        cardInfoData = this.fetchCardInfoByCode(this.qrText);
                    } else {
                        System.out.println("从缓存拿的答题卡信息");
                    }
                }

                // Reached with null only when the cache missed and the fetch failed.
                if (cardInfoData == null) {
                    result = buildError(RE_CARD_DATA, "获取答题卡信息失败");
                } else {
                    try {
                        // The reply must hold data.cardCode as a JSON string, which is parsed a
                        // second time.
                        JSONObject data = cardInfoData.getJSONObject("data");

                        String cardCodeText = data.getString("cardCode");
                        JSONObject json = new JSONObject(cardCodeText);

                        if (json.has("card")) {
                            JSONObject card = json.getJSONObject("card");
                            //识别器版本过低,无新卷
                            if (card.has("recognizerNo") && card.getInt("recognizerNo") > 1005) {
                                return buildError(RE_NOT_NEW_CARD, "识别器版本过低,无法识别新答题卡");
                            }
                            //不是当前的识别者
                            int belongCategory = 1;
                            if (card.has("belong")) {
                                belongCategory = card.getInt("belong");
                            }
                            if (belongCategory == this.category) {

                            } else {
                                if (belongCategory == 1) {
                                    return buildError(RE_NOT_CLASS_CARD, "无法识别课堂答题卡");
                                } else if (belongCategory == 2) {
                                    return buildError(RE_NOT_ONLINE_CARD, "无法识别学堂答题卡");
                                } else {
                                    return buildError(RE_NOT_TEST_CARD, "无法识别未知答题卡");
                                }
                            }
                            this.examId = card.getInt("eid");
                        }

                        if (data.has("extra")) {
                            this.extraInfo = data.getJSONObject("extra");
                        }

                        CardCode cardCode = new CardCode(data);

                        int standardWidth = cardCode.cardInfo.getInt("width");
                        int standardHeight = cardCode.cardInfo.getInt("height");

                        int iw = image.width();
                        int ih = image.height();
                        // A landscape layout with a portrait image is rotated by 270°. The resize
                        // then makes the image match the layout size exactly, so the layout's
                        // rectangles map onto its pixels.
                        if (standardWidth > standardHeight && iw < ih) { //确保图逆时针
                            image = ImageUtils.rotateRightAngle(image, 270.0);
                        }
                        if (image.width() != standardWidth || image.height() != standardHeight) {
                            Imgproc.resize(image, image, new Size(standardWidth, standardHeight));
                        }

                        // The reply is cached only after its layout parsed and the image was
                        // fitted, so a reply that throws earlier is fetched again next time.
                        if (this.qrText.startsWith("[")) {
                            cardCache.put(this.cardNumber, cardInfoData);
                        } else {
                            cardCache.put(this.qrText, cardInfoData);
                        }
                        //获取年级
                        int grade = 0;
                        if (cardCode.cardInfo.has("grade")) {
                            grade = cardCode.cardInfo.getInt("grade");
                        }
                        System.out.println("获取答题卡信息耗时: " + (System.currentTimeMillis() - cq));
                        long ct = System.currentTimeMillis();
                        this.clarity = measureClarity(image, cardCode);
                        System.out.println("清晰度:" + this.clarity);
                        System.out.println("计算清晰度耗时: " + (System.currentTimeMillis() - ct));
                        // A new exam restarts the average at AppConfig.minClarity with weight 1.
                        // The first card of all, with lastExamId still 0, keeps the seeded mean.
                        if (lastExamId != 0 && lastExamId != this.examId) {
                            meanClarity = AppConfig.minClarity;
                            sampleCount = 1;
                        }
                        lastExamId = this.examId;
                        // Rejected cards leave the mean unchanged.
                        if (this.isBlurry(grade)) {
                            System.out.println("fBlurry=" + this.clarity);
                            result = buildError(RE_CARD, "答题卡无法识别,清晰度:" + this.clarity);
                        } else {
                            System.out.println("pre meanBlurry=" + meanClarity);
                            // E.g. mean 100, count 1 and clarity 120 give (100·1+120)/2 = 110, and
                            // the count becomes 2.
                            meanClarity = (meanClarity * sampleCount + this.clarity) / (sampleCount + 1);
                            sampleCount++;
                            sampleCount = Math.min(20, sampleCount);
                            System.out.println("meanBlurry=" + meanClarity);
                            System.out.println("sBlurry=" + this.clarity);
                            //识别答题卡
                            result = recognizeAnswers(cardCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("捕获到了识别异常--------------" + e.getMessage());
                        result = buildError(RE_CARD, "答题卡识别失败");
                    }
                }

            }

        }
        return result;
    }

    /**
     * 识别
     */
    public Result recognize(byte[] imageBytes) {
        // A null array gives RE_IMAGE_FILE, unlike the path overload's RE_PARAM. Loading sizes
        // follow the same mode rule.
        Result result;
        if (imageBytes == null) {
            result = buildError(RE_IMAGE_FILE, "未找到图片文件");
        } else {
            long startTime = System.currentTimeMillis();
            Mat image;
            if (AppConfig.mode == 1) {
                image = imageProcessor.loadImage(imageBytes, 1740, 2320);
            } else {
                image = imageProcessor.loadImage(imageBytes, 1920, 2560);
            }
            System.out.println("图片转换耗时:" + (System.currentTimeMillis() - startTime));
            result = recognize(image);
            System.out.println("识别总耗时:" + (System.currentTimeMillis() - startTime));
        }
        return result;
    }

    /**
     * Frees the sheet's native memory and requests a garbage collection. buildError and
     * SaveCardTask both call it.
     */
    public void release() {
        if (image != null) {
            image.release();
            System.gc();
        }
    }
}
