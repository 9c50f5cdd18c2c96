/*
 * Pairs one model parameter, by symbol index and name, with a distribution, and collects the
 * values drawn for it across runs. It also holds its value read from the model and a flag for
 * whether it is selected for sampling.
 */
package MonteCarlo;

import WellaVan.Model;

import java.util.Vector;

/**
 * A model parameter used in Monte Carlo runs.
 */
public class MParam {
    private Model model;
    public int idx;
    public String name;
    public MParam(Model model, int idx){
        this.model = model;
        this.idx = idx;
        this.name = model.getname(idx);
        this.value = model.getparam(idx);
    }
    public void setDistribution(Distribution dist){
        this.dist = dist;
        // The model value captured in the constructor becomes the distribution's mean, so sampling
        // centers on the parameter's current setting.
        dist.mean = value;
    }
    public void clear() {
        if (values != null) {
            values.clear();
        }
    }
    public void addValue(double value){
        // Created on first use, so values stays null until something is recorded.
        if (values == null) {
            values = new Vector<Double>();
        }
        values.addElement(value);
    }
    public String getName() {
        return name;
    }
    public void dump(){
        System.out.println("Name: "+name+" idx: "+idx+" mean: "+dist.mean+" stdDev: "+dist.stdDev+" lower: "+dist.lower+" upper: "+dist.upper+" value: "+value+" selected: "+inSelectedList);
        dist.dump();
    }
    public double value = 0.0;
    public boolean inSelectedList = false;
    public Distribution dist;
    public Vector<Double> values;
}
