/*
 * Runs the SPDB_DC bank plug-in from the command line without its usual host. `main` reads a
 * properties file through `loadSettings`, and the constructor initialises the plug-in metadata and
 * fills `RequestContextUtils`. `run` then maps one command to `balance`, `hisBalance`, `detail`,
 * `pay`, `statement` or `feedback`, and each of these looks up its service through `service`. The
 * constructor must finish before any of these calls, because `acnt` and `info` read back the bank
 * parameters it stored in the request context.
 */
package example;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.ebg.aqap.banks.spdb.dc.SpdbDcMetaDataImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Does the EBG host's part for the SPDB_DC plug-in: settings, the host context, dispatch to the plug-in's services.
 */
public class SpdbDcExample {

    /**
     * Parses command-line days written with no separators, year then month then day.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final SpdbDcMetaDataImpl meta = new SpdbDcMetaDataImpl();
    private final Map<String, String> settings;
    /**
     * Filled once by the constructor from three metadata lists in a fixed order; `info` lists them
     * in that order.
     */
    private final List<BankLoginConfig> loginConfigs = new ArrayList<>();
    /**
     * Captured at the end of the constructor, after the metadata has been initialised.
     */
    private final List<PropertyConfigItem> propertyItems;

    public SpdbDcExample(Map<String, String> settings) {
        this.settings = settings;
        // Both init calls run before any of the metadata's config getters below are read.
        meta.baseConfigInit();
        meta.metaDataInit();
        // The three lists are appended as they are, so a key that appears in two lists is kept
        // twice.
        loginConfigs.addAll(meta.getBankFrontConfig());
        loginConfigs.addAll(meta.getBasicConfigSupplement());
        loginConfigs.addAll(meta.getBankLoginBanksConfig());
        RequestContextUtils.setCharset(meta.getCharSet());
        RequestContextUtils.setTimeOut(meta.getTimeOut());
        RequestContextUtils.setBankLoginConfigs(loginConfigs);
        // Only keys that appear in the settings file are stored as bank parameters; other login
        // keys are not set here.
        for (BankLoginConfig config : loginConfigs) {
            if (settings.containsKey(config.getKey())) {
                RequestContextUtils.setBankParameter(config.getKey(), settings.get(config.getKey()));
            }
        }
        RequestContextUtils.setSettings(settings);
        propertyItems = meta.getPropertyConfig().getAllPropertyConfigItems();
    }

    /**
     * Reads the file through a UTF-8 reader, so non-Latin values load intact; a missing file
     * surfaces as an IOException.
     */
    public static Map<String, String> loadSettings(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> settings = new HashMap<>(16);
        // Values are trimmed, so trailing spaces that `Properties` would keep are dropped; keys
        // are left as parsed.
        properties.stringPropertyNames().forEach(key -> settings.put(key, properties.getProperty(key).trim()));
        return settings;
    }

    /**
     * The first registered service that implements the type, as the host dispatches.
     */
    public <T> T service(Class<T> type) {
        // Checks the registered classes in metadata order and picks the first that is assignable.
        // Each call builds a new instance, and nothing is cached.
        for (Class<? extends IBankService> implClass : meta.getBizImplClasses()) {
            if (type.isAssignableFrom(implClass)) {
                return type.cast(newInstance(implClass));
            }
        }
        throw new IllegalStateException("no service implements " + type.getName());
    }

    /**
     * Calls the no-argument constructor and wraps reflective failures in an unchecked exception.
     */
    private static Object newInstance(Class<?> implClass) {
        try {
            return implClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public BankAcnt acnt(String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        // The name comes from a per-account key; for account 123 that key is "accName@123". The
        // name is null when the key is missing.
        acnt.setAccName(settings.get("accName@" + accNo));
        acnt.setBankName(meta.getBankName());
        // The login id is the master-id bank parameter that the constructor copied from the
        // settings.
        acnt.setBankLoginId(RequestContextUtils.getBankParameterValue(SpdbDcMetaDataImpl.masterId));
        acnt.setCurrency(currency(accNo));
        return acnt;
    }

    private String currency(String accNo) {
        // Looks up "currency@<accNo>" and falls back to "01" when the key is absent.
        return settings.getOrDefault("currency@" + accNo, "01");
    }

    /**
     * Builds one bank line, then one line per login config, per property item and for the detail
     * rules, then one line per service. Each service is instantiated so its biz code can be read.
     */
    public List<String> info() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format("bank %s %s (%s) charset=%s protocol=%s", meta.getBankVersionID(), meta.getBankName(),
                meta.getBankVersionName(), meta.getCharSet(), meta.getExchangeProtocol()));
        for (BankLoginConfig config : loginConfigs) {
            lines.add(String.format("login %s (%s) default=%s value=%s", config.getKey(), config.getName(),
                    config.getDefaultValue(), RequestContextUtils.getBankParameterValue(config.getKey())));
        }
        for (PropertyConfigItem item : propertyItems) {
            lines.add(String.format("property %s default=%s value=%s", item.getKey(), item.getDefaultValues(),
                    item.getCurrentValue()));
        }
        lines.add("detail rule " + meta.getDetailNoRule() + " unique " + meta.getDetailUniqueRule().keySet());
        for (Class<? extends IBankService> implClass : meta.getBizImplClasses()) {
            IBankService service = (IBankService) newInstance(implClass);
            lines.add(String.format("service %s %s", implClass.getName(), service.getBizCode()));
        }
        return lines;
    }

    /**
     * Normal accounts of one currency go in one request; a notice or fixed deposit account is asked alone.
     */
    public List<BalanceInfo> balance(List<String> accNos) {
        List<BalanceInfo> balances = new ArrayList<>();
        Map<String, List<BankAcnt>> normal = new LinkedHashMap<>();
        for (String accNo : accNos) {
            // The type match ignores case, and a null or unknown type counts as a normal account.
            String type = BankAcntPropertyConfig.getAccType(accNo);
            if ("notice".equalsIgnoreCase(type) || "fixed".equalsIgnoreCase(type)) {
                // Special accounts are queried right away, so their balances come first in the
                // result, in input order.
                balances.addAll(todayBalance(Arrays.asList(acnt(accNo))));
            } else {
                // Groups are keyed by currency and kept in order of first appearance. For A(01),
                // B(fixed), C(14), D(01), B is queried first, then [A, D], then [C].
                normal.computeIfAbsent(currency(accNo), c -> new ArrayList<>()).add(acnt(accNo));
            }
        }
        normal.values().forEach(acnts -> balances.addAll(todayBalance(acnts)));
        return balances;
    }

    private List<BalanceInfo> todayBalance(List<BankAcnt> acnts) {
        LocalDate today = LocalDate.now();
        // The first account serves as the request's main account and supplies the currency, so the
        // list must not be empty; both callers pass at least one account.
        BankBalanceRequest request = new BankBalanceRequest(acnts.get(0), acnts, acnts.get(0).getCurrency(), today, today);
        return service(IBalance.class).balance(request).getBalances();
    }

    public List<BalanceInfo> hisBalance(String accNo, LocalDate from, LocalDate to) {
        BankAcnt acnt = acnt(accNo);
        // Sends a request for a single account covering the from..to range.
        BankBalanceRequest request = new BankBalanceRequest(acnt, Arrays.asList(acnt), acnt.getCurrency(), from, to);
        return service(IHisBalance.class).hisBalance(request).getBalances();
    }

    public List<DetailInfo> detail(String accNo, LocalDate from, LocalDate to) {
        BankDetailRequest request = new BankDetailRequest(acnt(accNo), from, to);
        LocalDate today = LocalDate.now();
        // Only a range that is exactly today uses the current-day service. A range from yesterday
        // to today goes to the history service.
        if (from.equals(today) && to.equals(today)) {
            return service(IDetail.class).detail(request).getDetails();
        }
        return service(IHisDetail.class).hisDetail(request).getDetails();
    }

    /**
     * Gives each payment its ids, routes it, submits the packages of each service, saves them, then asks their states.
     */
    public List<String> pay(List<PaymentInfo> payments) {
        // One batch id is shared by every payment in this call.
        String batchSeqID = Sequence.genSequence();
        Map<String, List<PaymentInfo>> packages = new LinkedHashMap<>();
        IPretreat pretreat = service(IPretreat.class);
        for (int i = 0; i < payments.size(); i++) {
            PaymentInfo info = payments.get(i);
            info.setBatchSeqID(batchSeqID);
            info.setBankDetailSeqID(Sequence.genSequence());
            // Serial numbers are 1-based positions in the input list.
            info.setBankSerialNo(String.valueOf(i + 1));
            // The amount must be non-null. It is rounded to two places half-up, so 10.005 becomes
            // 10.01 and 10.004 becomes 10.00.
            info.setAmount(info.getAmount().setScale(2, RoundingMode.HALF_UP));
            // Pretreatment is asked to fill the routing only when the payment names no registered
            // class. A payment that already names a registered class keeps its routing.
            if (info.getImplClassName() == null || !registered(info.getImplClassName())) {
                pretreat.appendData(info);
            }
            // Payments that match on both implementation class and package key share a group, in
            // first-seen order. An example key is "x.CompanyPaymentImpl|K1".
            String key = info.getImplClassName() + "|" + PaymentInfoSysFiled.get(info, PretreatmentTrace.PACKAGE_KEY);
            packages.computeIfAbsent(key, k -> new ArrayList<>()).add(info);
        }
        List<String> lines = new ArrayList<>();
        Map<String, List<PaymentInfo>> submitted = new LinkedHashMap<>();
        for (List<PaymentInfo> group : packages.values()) {
            // The group's payment service is built from its class name.
            IPay payService = (IPay) newInstance(implClass(group.get(0).getImplClassName()));
            // Splits the group by batch size, so 5 payments with a batch size of 2 give [0,2),
            // [2,4) and [4,5). The batch size must be positive for the loop to advance.
            for (int from = 0; from < group.size(); from += payService.getBatchSize()) {
                // Copies the sublist so the request holds its own list instead of a view of the
                // group.
                List<PaymentInfo> chunk = new ArrayList<>(group.subList(from, Math.min(group.size(), from + payService.getBatchSize())));
                // Each chunk gets its own id, used as both its package id and its bank batch id.
                String packageId = Sequence.genSequence();
                for (PaymentInfo info : chunk) {
                    info.setPackageId(packageId);
                    info.setBankBatchSeqID(packageId);
                }
                // An exception here propagates, and later packages are not submitted.
                payService.doBiz(new BankPayRequest(packageId, chunk));
                for (PaymentInfo info : chunk) {
                    // The submit time is taken after `doBiz` returns; each payment is then saved
                    // and listed.
                    info.setSubmitSuccessTime(LocalDateTime.now());
                    PaymentInfoService.getInstance().save(info);
                    lines.add("submit " + describe(payService, info));
                }
                submitted.put(packageId, chunk);
            }
        }
        // States are queried only after every package has been submitted.
        for (Map.Entry<String, List<PaymentInfo>> entry : submitted.entrySet()) {
            IPay payService = (IPay) newInstance(implClass(entry.getValue().get(0).getImplClassName()));
            // A service with no default query class is skipped, so its payments appear only as
            // submitted.
            if (payService.defaultQueryClass() == null) {
                continue;
            }
            IQueryPay query = (IQueryPay) newInstance(payService.defaultQueryClass());
            // The query reuses the package id and the same PaymentInfo objects, so the lines below
            // show the states the query left.
            query.queryPay(new BankPayRequest(entry.getKey(), entry.getValue()));
            for (PaymentInfo info : entry.getValue()) {
                lines.add("query  " + describe(query, info));
            }
        }
        return lines;
    }

    private boolean registered(String implClassName) {
        for (Class<? extends IBankService> implClass : meta.getBizImplClasses()) {
            // Compares by fully qualified class name.
            if (implClass.getName().equals(implClassName)) {
                return true;
            }
        }
        return false;
    }

    private Class<?> implClass(String implClassName) {
        try {
            // An unknown class name becomes an IllegalStateException.
            return Class.forName(implClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(IBankService service, PaymentInfo info) {
        // Prints serial, payer and payee, amount, service and biz code, then the state and the
        // bank status. Missing messages print as empty.
        return String.format("%s %s -> %s %s %s | %s(%s) | %s %s [%s %s]", info.getBankSerialNo(), info.getAccNo(),
                info.getIncomeAccNo(), info.getIncomeAccName(), info.getAmount(), shortName(service.getClass()),
                service.getBizCode(), info.getPaymentState(), nonNull(info.getStateMsg()),
                nonNull(info.getBankStatusCode()), nonNull(info.getBankStatusMsg()));
    }

    /**
     * The class name from its service package on, e.g. company.CompanyPaymentImpl.
     */
    private static String shortName(Class<?> type) {
        String packageName = type.getPackage().getName();
        // Cuts just past the package's last dot. For package "p.company", that dot is at index 1,
        // so "p.company.X" becomes "company.X".
        return type.getName().substring(packageName.lastIndexOf('.') + 1);
    }

    public List<BalanceReconciliationDetail> statement(String accNo, String month) {
        // The month is passed as given; the usage text shows YYYYMM.
        BankBalanceStatementRequest request = new BankBalanceStatementRequest(accNo, currency(accNo), month);
        return service(IBalanceStatement.class).doBiz(request).getDetails();
    }

    public BalanceReconciliationDetail feedback(BalanceReconciliationDetail detail, String checkStatus) {
        // Changes the caller's detail before sending it, so the caller sees the new check status.
        detail.setCheckStatus(checkStatus);
        return service(IBalanceReconciliation.class).doBiz(new BankBalanceReconciliationRequest(detail)).getDetail();
    }

    private static String nonNull(Object value) {
        return value == null ? "" : value.toString();
    }

    private void run(String command, List<String> args) throws IOException {
        // Arguments are positional, and day arguments use the compact format of DAY.
        switch (command) {
            case "info":
                info().forEach(System.out::println);
                break;
            case "balance":
                for (BalanceInfo b : balance(args)) {
                    System.out.printf("%s %s balance=%s available=%s at %s%n", b.getBankAcnt().getAccNo(), b.getBankCurrency(),
                            b.getCurrentBalance(), nonNull(b.getAvailableBalance()), b.getBalanceDateTime());
                }
                break;
            case "hisbalance":
                for (BalanceInfo b : hisBalance(args.get(0), LocalDate.parse(args.get(1), DAY), LocalDate.parse(args.get(2), DAY))) {
                    System.out.printf("%s %s %s balance=%s%n", b.getBankAcnt().getAccNo(), b.getBalanceDateTime().toLocalDate(),
                            b.getBankCurrency(), b.getCurrentBalance());
                }
                break;
            case "detail":
                for (DetailInfo d : detail(args.get(0), LocalDate.parse(args.get(1), DAY), LocalDate.parse(args.get(2), DAY))) {
                    System.out.printf("%s %s debit=%s credit=%s balance=%s opp=%s %s note=%s kd=%s receipt=%s%n", d.getAccNo(),
                            d.getTransTime(), d.getDebitAmount(), d.getCreditAmount(), d.getBalance(), nonNull(d.getOppAccNo()),
                            nonNull(d.getOppAccName()), nonNull(d.getExplanation()), nonNull(d.getKdFlag()), d.getReceiptNo());
                }
                break;
            case "pay":
                // The file must hold a JSON array of payments in UTF-8.
                String json = new String(Files.readAllBytes(Paths.get(args.get(0))), StandardCharsets.UTF_8);
                pay(JSON.parseArray(json, PaymentInfo.class)).forEach(System.out::println);
                break;
            case "reconcile":
                for (BalanceReconciliationDetail d : statement(args.get(0), args.get(1))) {
                    System.out.printf("statement %s %s month=%s checkDate=%s currency=%s balance=%s%n", d.getStatementNo(),
                            d.getAccNo(), d.getMonth(), d.getBiz("checkDate"), d.getCurrency(), d.getBalance());
                    // Every statement line receives the same check status from the third argument.
                    feedback(d, args.get(2));
                    System.out.printf("feedback %s %s %s%n", d.getCheckStatus(), d.getReconciliationState(), d.getReconciliationMsg());
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    public static void main(String[] args) throws IOException {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        String settingsFile = "example/host.properties";
        // `--settings` is honoured only as the first argument and only when a value follows it.
        if (rest.size() > 1 && "--settings".equals(rest.get(0))) {
            settingsFile = rest.get(1);
            rest = rest.subList(2, rest.size());
        }
        if (rest.isEmpty()) {
            // With no command, prints the usage and exits with status 2.
            System.out.println("usage: [--settings FILE] info | balance ACC [ACC...] | hisbalance ACC FROM TO"
                    + " | detail ACC FROM TO | pay FILE | reconcile ACC YYYYMM Y|N");
            System.exit(2);
        }
        // Raises the root logger's level so library logs do not mix with the printed results.
        Logger.getLogger("").setLevel(Level.WARNING);
        SpdbDcExample host = new SpdbDcExample(loadSettings(settingsFile));
        try {
            host.run(rest.get(0), rest.subList(1, rest.size()));
        } catch (EBServiceException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
